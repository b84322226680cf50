/*
 * Shows a grid of photo thumbnails taken from app assets and offers actions on each photo.
 * onCreate sizes the grid to the screen and binds a PhotoAdapter. Its holders report taps to
 * onPhotoSelected, which opens the detail activity, and long presses through a context menu whose
 * item id is the adapter position. The wallpaper action asks for storage permission and keeps the
 * chosen position in pendingItemId across the permission callback. It then copies the asset into
 * the public Pictures directory, registers it with the MediaStore and offers a set-as chooser,
 * with WallpaperManager as a fallback. The share action sends a content: URI served by
 * FileAssetProvider.
 */
package com.taltatec.gidlelyrics;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltatec.gidlelyrics.ads.AdPosition;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery205629 extends AndromoActivity implements PhotoClickListener {
	/**
	 * Evaluated once when the class loads, so the value holds for the whole process; the context
	 * menu and every wallpaper method check it.
	 */
	private static boolean wallpaperEnabled = !IntentLauncher.isWallpaperDisabled();
	private static boolean shareEnabled = true;
    
    /**
     * Set to 2 before storage permission is requested, the code that onRequestPermissionsResult
     * matches.
     */
    int pendingRequestCode;
    /**
     * Theme id, loaded in onCreate only while it is still -1.
     */
    int defaultIndex = -1;
    private int unusedIndex = -1;
    /**
     * Adapter position picked from the context menu, kept so the permission callback can act on
     * the same photo.
     */
    private int pendingItemId;
    /**
     * Set just before this activity writes the wallpaper through WallpaperManager and reset on
     * failure, so the receiver reports only changes this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    
	/**
	 * One checker shared by every instance, created in the static block below.
	 */
	private static AndromoActivity.ParentChecker parentChecker;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter photoAdapter;	

	/**
	 * Side in pixels of each square thumbnail, computed in onCreate from the display size.
	 */
	private int thumbSize = 0;
	private int spanCount = 0;
	private int layoutType = 1; // 0 = list, 1 = grid

	static {
		parentChecker = new AndromoActivity.ParentChecker();
	}

	@Override
    protected boolean isParentReachable() {
    	return parentChecker.isReachable(this, "material");
    }
    
	@Override
    protected boolean isToolbarEnabled() {
        return true;
    }

	@Override
    public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Handles the system wallpaper-changed broadcast; a change made through the chooser never sets
	 * the pending flag, so it shows no toast.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

    @Override
    protected String getActivityTitleForAnalytics() {
    	return getString(R.string.Gallery205629_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
    	return "Photo Index";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
    	return false;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        if (defaultIndex == -1) {
        	defaultIndex = ConfigLoader.loadThemeId(this);
        }
        setToolbarTitle(R.string.Gallery205629_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            final WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            // Example: a 1080x1920 display gives min(360, 640) = 360 and spanCount = 1080 / 360 =
            // 3. A 1920x1080 display gives 360 and 1920 / 360 = 5, and since 5 < 5.33 the count
            // becomes 6.
            this.thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.spanCount = display.getWidth() / this.thumbSize;
            // Rounds the column count up when the width is not a whole multiple of the first thumb
            // size, so no column is wider than that size.
            if (this.spanCount < (double) display.getWidth() / this.thumbSize) {
                ++this.spanCount;
            }
            // Recomputes the side so the columns exactly fill the width: 1920 / 6 = 320 in the
            // landscape example.
            this.thumbSize = display.getWidth() / this.spanCount;
            recyclerView.setHasFixedSize(true);
            // layoutType starts at 1, giving a grid with spanCount columns; 0 or any other value
            // gives a single-column list.
            switch (this.layoutType) {
                case 1: {
                    layoutManager = new GridLayoutManager(this, this.spanCount);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            recyclerView.setLayoutManager(layoutManager);
            // The activity acts as both context and tap listener, so holder taps reach
            // onPhotoSelected.
            photoAdapter = new PhotoAdapter(this, this.thumbSize, this);
            if (this.layoutType == 1) {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(photoAdapter);
        }
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }
    
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override    
    public void onPause() {	        
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}   
    
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {
    	// The item id is the adapter position set in onCreateContextMenu, and the group id picks
    	// the action: 1 for wallpaper, 3 for share.
    	final int itemPosition = item.getItemId();
    	// -1 is the position a holder reports when it is not bound, so such items are passed to
    	// the superclass.
    	if (itemPosition != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                    	// Both values are stored before any permission request, because the grant
                    	// arrives later in onRequestPermissionsResult.
                    	pendingRequestCode = 2;
                    	pendingItemId = itemPosition;
                    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    	    // When a rationale is due, the request is made only after the user
                    	    // presses OK; Cancel uses the same listener and does nothing.
                    	    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    	    	final String message = this.getString(R.string.file_save_permission_request);
                    	    	final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    	            @Override
                    	            public final void onClick(final DialogInterface dialog, final int which) {
                    	                if (which == DialogInterface.BUTTON_POSITIVE) { 
                    			    		ActivityCompat.requestPermissions(
                    			    				Gallery205629.this, 
                    			    				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 
                    			    				pendingRequestCode);
                                    }
                                }
                    	    	};
                    	    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    		    	builder.setMessage(message)
                    		    	.setPositiveButton(android.R.string.ok, listener)
                    		    	.setNegativeButton(android.R.string.cancel, listener)
                    		    	.create().show();
                    	    } else {                    		    	
                    	    	ActivityCompat.requestPermissions(
                    	    			this, 
                    	    			new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 
                    	    			pendingRequestCode);
                    	    }
                    	} else {
                    		// The permission is already held, so the wallpaper flow starts at
                    		// once.
                    		this.setAsWallpaper(pendingItemId);
                    	}
                    }
                    break;
                }
                // Group 2 is consumed without any action.
                case 2: {
                    break;
                }
                case 3: {
                	if (shareEnabled) {
                        Intent shareIntent = null;
                		if (shareEnabled) {
                    		String photoPath = "";
                    		shareIntent = new Intent(Intent.ACTION_SEND);
                    		shareIntent.setType("image/jpeg");
                    		// The menu position indexes the photo list; an empty entry gives an
                    		// empty path, so nothing is shared, although the item still counts as
                    		// handled.
                    		photoPath = getPhotoPath(itemPosition);
                    		if (photoPath != "") {
                    			// The asset path becomes the path of a FileAssetProvider URI, and
                    			// that provider drops the leading slash to reopen the asset.
                    			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.taltatec.gidlelyrics.provider.FileAssetProvider/" + photoPath));
                    			shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    		} else {
                    			shareIntent = null;
                    		}
                		}
                    	if (shareIntent != null) {
                    		startActivity(shareIntent);
                    	}
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
    	} else {
    		return super.onContextItemSelected(item);
    	}
    	return true;
    }
    
    @Override
	public void onRequestPermissionsResult(final int specifiedRequestCode, final String[] permissions, final int[] grantResults) {
    	switch (specifiedRequestCode) {
    		case 2 : {
    			// A denial, or a cancelled request with no results, leaves the wallpaper unchanged
    			// without notice.
    			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    				this.setAsWallpaper(pendingItemId);
    	    	}
			}
    		break;
			default : {
				   super.onRequestPermissionsResult(specifiedRequestCode, permissions, grantResults);
			}
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return super.onOptionsItemSelected(item);
    }
    
	/**
	 * Binds one thumbnail per entry of the photo index string array, in array order. The positions
	 * it hands out are used by getPhotoPath as indexes into a different array, so the two arrays
	 * must list the photos in the same order.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private final PhotoClickListener listener; 
		int photoIndexArrayId = R.array.Gallery205629_photo_index_files;
        String[] photoFiles;
		private final LayoutInflater inflater;
		Resources res;
		private int thumbSize;
		private ImageCache imageCache = null;

		public PhotoAdapter(final Context context, final int thumbSize, final PhotoClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			res = context.getResources();
			photoFiles = res.getStringArray(photoIndexArrayId);
			this.thumbSize = thumbSize;
			this.listener = listener;
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
			final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
			if (viewHolder != null) {
				if (viewHolder.thumbnail != null) {
					// Example: an entry a.jpg at position 0 loads the asset
					// Gallery205629/gallery_2/a.jpg.
					String photoPath = "Gallery205629/gallery_2/" + photoFiles[i];
					ImageLoadTask loadTask = new ImageLoadTask(viewHolder.thumbnail, photoPath);
					// The tag records the path this recycled view was last bound to; it is cleared
					// when the cache returns a drawable at once and the image is set directly.
					viewHolder.thumbnail.setTag(photoPath);
					BitmapDrawable imageBitmap = imageCache.loadDrawable(photoPath, loadTask);
					if (imageBitmap != null) {
						viewHolder.thumbnail.setImageDrawable(imageBitmap);
						viewHolder.thumbnail.setTag(null);
					}
				}
			}
		}
		
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(itemView, this.thumbSize, this.listener);
		}
		
		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		/**
		 * Forwards taps as the adapter position and builds the long-press menu.
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private PhotoClickListener listener;

			public PhotoViewHolder(final View itemView, final int size, final PhotoClickListener listener) {
				super(itemView);
				this.listener = listener;
				itemView.setOnClickListener(this);
		    	// With neither action enabled, no context menu is attached and long presses do
		    	// nothing.
		    	if (wallpaperEnabled || shareEnabled) {
		    		itemView.setOnCreateContextMenuListener(this);
		    	}
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces a square thumbnail with the side computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				}
			}

			@Override
			public final void onClick(final View v) {
				if (listener != null) {
					// Can be -1 if the holder is no longer bound; the value is passed on
					// unchanged.
					final int currentPosition = this.getAdapterPosition();
					listener.onPhotoSelected(currentPosition);
				}
			}

	        @Override
	        public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
	        	final int currentPosition = this.getAdapterPosition();
	            menu.setHeaderTitle(R.string.photo_context_menu_title);
	            if (wallpaperEnabled) {
		            // The group and item id carry the action and the position to
		            // onContextItemSelected.
		            menu.add(1, currentPosition, 0, R.string.photo_context_menu_wallpaper);
	            }
	            if (shareEnabled) {
		            menu.add(3, currentPosition, 0, R.string.photo_context_menu_share);
	            }
	        }
		}
	}
    
    /**
     * Returns an empty string for an empty array entry, which callers treat as no photo; an index
     * past the end of the array throws.
     */
    private String getPhotoPath(int selectedIndex) {
    	String photoPath = "";
        String[] photos = getResources().getStringArray(R.array.Gallery205629_photo_files);
    	if (!"".equals(photos[selectedIndex])) {
    		photoPath = "Gallery205629/gallery_2/" + photos[selectedIndex];
    	}
    	return photoPath;
    }
    
    /**
     * Below API 9, when no chooser is preferred, the asset is streamed straight into
     * WallpaperManager; otherwise setAsImage copies it out and asks another app to set it.
     */
    private void setAsWallpaper(int selectedIndex) {
    	if (wallpaperEnabled) {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
        		setAsImage(selectedIndex);
        	} else {
        		String photoPath = getPhotoPath(selectedIndex);
        		if (photoPath != "") {
        			try {
        				// Set before writing so the wallpaper-changed broadcast shows the success
        				// toast; reset on failure so a later unrelated change does not.
        				wallpaperPending = true;
            			InputStream in = getResources().getAssets().open(photoPath);
            			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            			try {
            				wallpaperManager.setStream(in);
            			} finally {
            				// The asset stream is closed whether or not setStream succeeds.
            				in.close();
            			}
            			getActivityTitleForAnalytics();
            		} catch (IOException e) {
            			wallpaperPending = false;
            			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            			return;
            		}
        		}
        	}
    	}
    }
    
    /**
     * Resolves a file to its MediaStore image URI. An existing row with the same DATA path gives
     * EXTERNAL_CONTENT_URI plus its id, a file with no row gets a newly inserted row, and a
     * missing file gives null.
     */
    private static Uri findMediaUri(Context context, File file) {
    	final String absolutePath = file.getAbsolutePath();
    	final Cursor cursor = context.getContentResolver().query(
    			MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { absolutePath }, null);
    	try {
    		if (cursor != null && cursor.moveToFirst()) {
    			int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
    			int dataId = cursor.getInt(columnIndex);
    			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(dataId));
    		} else if (file.exists()) {
    			ContentValues values = new ContentValues();
    			values.put(MediaStore.Images.ImageColumns.DATA, absolutePath);
    			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    		} else {
    			return null;
    		}
    	} finally {
    		// The cursor is closed on every return path.
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    }

    /**
     * Copies the selected asset into a subfolder of the public Pictures directory and returns its
     * file: URI, or null when the photo path is empty. The URI is returned even if the copy
     * failed.
     */
    private Uri savePhotoToPictures(int selectedIndex, boolean forWallpaper) {
    	String photoPath = getPhotoPath(selectedIndex);
    	if (photoPath != "") {
    		Uri uri = Uri.parse(photoPath);
    		Uri fileLocationUri = null;
    		if (uri != null) {
    	    	File pictureFile = null;
    	    	String lastPathSegment = uri.getLastPathSegment();
    			String fileName = lastPathSegment;
    			// Example: the asset Gallery205629/gallery_2/a.jpg has last segment a.jpg and type
    			// .jpg. For a wallpaper the name becomes wallpaper, so the target is
    			// wallpaper.jpg, or wallpaper1.jpg if that already exists.
    			String fileType = fileName.substring(fileName.lastIndexOf("."));
    			if (forWallpaper) {
    				if (lastPathSegment != null && !("".equals(lastPathSegment))) {
            			fileType = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
    					fileName = "wallpaper";
    				} else {
    					fileName = "wallpaper";
    					fileType = ".jpg";
    				}
    			} else {
    				if (lastPathSegment != null && !("".equals(lastPathSegment))) {
        				fileName = lastPathSegment;
    				} else {
    					fileName = "image";
    					fileType = ".jpg";
    				}
    			}
    			
    			File savePhotoFile;
    	    	// API 8 and above use the platform's public Pictures directory; older versions
    	    	// build the same location from the storage root.
    	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
    	            savePhotoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "(G)I-DLE Lyrics");    		
    	    	} else {
    	            savePhotoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "(G)I-DLE Lyrics");    		
    	    	}

	            if (!savePhotoFile.exists()) {
	                savePhotoFile.mkdirs();
	            }
	            
	            String initialFilePath = savePhotoFile.getAbsolutePath();
	    		if (initialFilePath != null) {
	    			// Picks a name not yet taken in the directory and returns it as a file: URI
	    			// string.
	    			initialFilePath = uniqueFileName(initialFilePath, fileName, fileType);
	    		}
	    		if (initialFilePath != null) {
	    			fileLocationUri = Uri.parse(initialFilePath);
	    			if (fileLocationUri != null) {
	    				// getPath drops the file: scheme, leaving the plain path for the File.
	    				pictureFile = new File(fileLocationUri.getPath());
	    			}
	    		}

    	    	if (pictureFile != null) {
    	    		try {
    	    			copyStream(getResources().getAssets().openFd(photoPath), pictureFile);    	    			
    	    			// Asks the media scanner to index the new file so that it appears in the
    	    			// MediaStore.
    	    			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileLocationUri));
    	    		} catch (IOException e) {
    	    			e.printStackTrace();
    	    			// A partial copy is removed, so findMediaUri finds no file and nothing is set.
    	    			pictureFile.delete();
    	    			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    	    		}
        		}
    		}    		
    		return fileLocationUri;
    	}
    	return null;
    }
    
    /**
     * Saves a copy, looks up its MediaStore URI and offers it through an ATTACH_DATA chooser with
     * read and write grants. If no activity handles that intent, the helper's fallback picker is
     * used, or else the asset is streamed into WallpaperManager as in setAsWallpaper.
     */
    private void setAsImage(int selectedIndex) {
    	if (wallpaperEnabled) {
    		String photoPath = getPhotoPath(selectedIndex);
    		if (photoPath != "") {
    			// wallpaperEnabled is true inside this branch, so the copy is named wallpaper.
    			Uri uri = savePhotoToPictures(selectedIndex, wallpaperEnabled);
    			File photoFile = new File(uri.getPath());
    			Uri requestPhotoUri = findMediaUri(this, photoFile);
    			// A null URI, as when the copy never reached the disk, ends the action silently.
    			if (requestPhotoUri != null) {
    				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
    				intent.setDataAndType(requestPhotoUri, "image/*");
    				intent.putExtra("mimeType", "image/*");
    				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    				Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
    				chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				getActivityTitleForAnalytics();
    				try {
    					startActivity(chooserIntent);
    				} catch (ActivityNotFoundException e) {
    					if (WallpaperHelper.hasFallbackPicker()) {
    						WallpaperHelper.openFallbackPicker(this);
    					} else {
    						try {
    		        			if (photoPath != "") {
    		        				try {
    		        					wallpaperPending = true;
    		            				InputStream in = getResources().getAssets().open(photoPath);
    		            				WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
    		            				try {
    		            					wallpaperManager.setStream(in);
    		            				} finally {
    		            					in.close();
    		            				}
    		            				getActivityTitleForAnalytics();
    		        				} catch (IOException ex) {
    		            				wallpaperPending = false;
    		        					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    		            				return;
    		        				}
    		        			}
    						} catch (NullPointerException npe) {
    							return;
    						}
    					}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Tries name plus extension, then name1, name2 and so on until a name is free, for example
     * wallpaper.jpg then wallpaper1.jpg, and returns the result as a file: URI string.
     */
    private static String uniqueFileName(String directory, String fileName, String extension) {
        String name = fileName + extension;
        File f = new File(directory, name);
        for (int i = 1; f.exists(); i++) {
            name = fileName + Integer.toString(i) + extension;
            f = new File(directory, name);
        }
        return "file://" + directory + File.separator + name;
    }

    /**
     * Copies the asset in 8192-byte chunks through buffered streams and closes both streams in
     * finally; an IOException is logged and rethrown so the caller can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor source, File dest) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;

        try {
        	final byte[] buf = new byte[8192];
            inStream = new BufferedInputStream(source.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(dest));
            int c;
            while ((c = inStream.read(buf)) != -1) {
                outStream.write(buf, 0, c);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public final void onPhotoSelected(final int selectedIndex) {
        Class<?> activityClass;
        try {
        	String className = "com.taltatec.gidlelyrics.Gallery205629_Content";
        	// The detail activity is loaded by name; if the class cannot be found, the tap does
        	// nothing.
        	activityClass = Class.forName(className);
            Intent detailIntent = new Intent(this, activityClass);
            // CLEAR_TOP closes any activities above an existing detail instance instead of
            // stacking a new one.
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tapped position is passed under the key index_position.
            detailIntent.putExtra("index_position", selectedIndex);
            Navigator.start(this, detailIntent);
        } catch (ClassNotFoundException e) {
        }
    }
}
