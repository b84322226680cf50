/*
 * Exposes the support library FileProvider unchanged under this package's own class name.
 */
package com.taltatec.gidlelyrics;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
