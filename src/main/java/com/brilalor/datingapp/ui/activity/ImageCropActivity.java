package com.brilalor.datingapp.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewStub;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.edmodo.cropper.CropImageView;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.view.ProgressViewAnimator;
import com.brilalor.datingapp.utils.BitmapUtil;
import com.brilalor.datingapp.utils.FileHelper;
import com.brilalor.datingapp.utils.IntentUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Picasso based Activity that handles image cropping with {@link com.edmodo.cropper.CropImageView}.
 *
 */
public class ImageCropActivity extends ActionBarActivity
{
    public static final String EXTRA_REQUEST_ID = "extra.request_id";

    private static final String STATE_IMAGE_OUT_FILE = "state.img_out_file";
    private static final String STATE_PICKED_IMAGE = "state.picked_image";
    /**
     * Longest allowed side after loading. A 4000x3000 photo becomes 1440x1080.
     */
    private static final int MAX_BITMAP_SIZE_PX = 1440;
    private static final int REQUEST_CODE_PICK_IMAGE = 265;

    /**
     * True only between onResume and onSaveInstanceState. The temp file is kept while the saved
     * state still refers to it.
     */
    private boolean mDeleteFileOnDestroy;

    @InjectView( R.id.toolbar_actionbar )    protected Toolbar             mToolbar;
    @InjectView( R.id.vs_imagecrop )         protected ViewStub            mCropViewStub;
    @InjectView( R.id.pva_imagecrop )        protected ProgressViewAnimator mViewAnimator;

    private static final Random RANDOM = new Random();

    /**
     * Temporary file used for image output
     */
    private File mOutFile;

    private CropImageView mCropImageView;

    /**
     * The answer of the picker once an image was picked, kept so a recreated activity loads the
     * image again; null until then.
     */
    private Intent mPickedImage;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_image_crop );

        ButterKnife.inject( this );

        // The picker is launched only on first creation. On recreation, the same out file is
        // restored from the saved state so the camera output is still found, and so is an image
        // picked before.
        if ( savedInstanceState == null )
        {
            // Prepare file to hold the cropped image
            final String imageRequestId = getRequestId();
            mOutFile = getImageOutFile( imageRequestId );

            // Request image from gallery
            pickImageFromDevice( imageRequestId );
        } else
        {
            mOutFile = ( File) savedInstanceState.getSerializable( STATE_IMAGE_OUT_FILE );
            mPickedImage = savedInstanceState.getParcelable( STATE_PICKED_IMAGE );
        }

        setSupportActionBar( mToolbar );
        final ActionBar actionBar = getSupportActionBar();
        // The toolbar must be installed as the support action bar before getSupportActionBar() is
        // called, or it returns null.
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setDisplayShowHomeEnabled( true );

        // The crop view does not outlive a recreation, so the picked image is loaded again.
        if ( mPickedImage != null )
        {
            onActivityResult( REQUEST_CODE_PICK_IMAGE, RESULT_OK, mPickedImage );
        }
    }

    /**
     * Returns a temporary file in the external cache directory, used as camera capture output
     * and to hold the cropped image.
     *
     * @param requestId The image request id
     * @return The out file
     */
    private File getImageOutFile( final String requestId )
    {
        // The name combines the request id with a random number from 0 to 4095. Request "avatar"
        // and number 17 give "crop_avatar_17.png". A null request id yields "crop_null_17.png".
        final String fileName = String.format( "crop_%s_%d.png", requestId, RANDOM.nextInt( 4096 ) );

        return new File( getExternalCacheDir(), fileName );
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Set again on every resume, so a restored activity still deletes its file when it finally
        // goes away.
        mDeleteFileOnDestroy = true;
    }

    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // A cancelled or failed pick ends the activity with no result set. The request code is not
        // checked because only one request is ever started.
        if ( RESULT_OK != resultCode )
        {
            finish();
            return;
        }

        mPickedImage = data != null ? data : new Intent();

        // Use Picasso to prepare the target bitmap, resized to at most MAX_BITMAP_SIZE_PX
        createPicassoRequest( data, getRequestId(), Picasso.with( this ) )
                .resize( MAX_BITMAP_SIZE_PX, MAX_BITMAP_SIZE_PX )
                .centerInside()
                .into( mBitmapDownloadTarget );
    }

    @Override
    protected void onSaveInstanceState( Bundle state )
    {
        super.onSaveInstanceState( state );

        // The file path is about to be saved for recreation, so the file must survive this
        // destruction.
        mDeleteFileOnDestroy = false;

        state.putSerializable( STATE_IMAGE_OUT_FILE, mOutFile );
        state.putParcelable( STATE_PICKED_IMAGE, mPickedImage );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Delete the temp image file
        if ( mDeleteFileOnDestroy && mOutFile != null )
        {
            FileHelper.deleteFile( mOutFile );
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // Done is offered only once the crop view is showing. The bitmap target calls
        // supportInvalidateOptionsMenu() to rebuild the menu at that point.
        if ( mViewAnimator.isContentShown() )
        {
            menu.add( 0, R.id.menuitem_done, 0, R.string.ic_menu_done )
                    .setShowAsAction( MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS );
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean handled;

        if ( R.id.menuitem_done == item.getItemId() )
        {
            handled = true;
            writeCroppedImageToFileToFinishWithSuccess();
        } else if ( android.R.id.home == item.getItemId() )
        {
            handled = true;
            finish();
        } else
        {
            handled = super.onOptionsItemSelected( item );
        }

        return handled;
    }

    /**
     * Gets the cropped image from the {@link com.edmodo.cropper.CropImageView}, writes it to a
     * file and finishes with {@link android.app.Activity#RESULT_OK}, sending the resulting file
     * uri as payload
     */
    private void writeCroppedImageToFileToFinishWithSuccess()
    {
        // The progress view hides the crop view while encoding runs.
        mViewAnimator.showProgressView();

        Observable.create( new Observable.OnSubscribe<File>()
        {
            @Override
            public void call( Subscriber<? super File> subscriber )
            {
                // Cropping, encoding and writing all run on the io scheduler. Any failure,
                // including an Error, is wrapped in IllegalStateException and passed to onError.
                try
                {
                    // Encode the cropped image as JPEG and write it to the out file
                    Bitmap formattedImage =
                            mCropImageView.getCroppedImage();

                    final byte[] data = BitmapUtil.getJpegData( formattedImage );

                    String fileName = mOutFile.getPath();
                    final File result = FileHelper.saveToCache( data, fileName );
                    subscriber.onNext( result );
                    subscriber.onCompleted();
                } catch ( Throwable t )
                {
                    subscriber.onError( new IllegalStateException( t ) );
                }
            }
        } ).subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new Observer<File>()
                {
                    @Override
                    public void onCompleted()
                    {
                        // onNext has already set the result by this point, so finishing returns
                        // the file uri.
                        finish();
                    }

                    @Override
                    public void onError( Throwable e )
                    {
                        // The activity finishes without a result, and the toast tells the user the
                        // crop failed.
                        finish();
                        Toast.makeText(
                                ImageCropActivity.this,
                                getString( R.string.generic_image_crop_error ),
                                Toast.LENGTH_LONG )
                                .show();
                    }

                    @Override
                    public void onNext( File file )
                    {
                        Intent intent = new Intent();
                        intent.setData( Uri.fromFile( file ) );
                        setResult( RESULT_OK, intent );
                    }
                } );

    }

    /**
     * Returns the image request id to identify the purpose of the image chosen
     *
     * @return The image request id
     */
    private String getRequestId()
    {
        return getIntent().getStringExtra( EXTRA_REQUEST_ID );
    }

    /**
     * Picks an image from the device
     *
     */
    private void pickImageFromDevice( final String imageRequestId )
    {
        // Prepare content image url for writing
        final File imageOutFile = mOutFile;
        // Clears any old file at this path so the camera writes into an empty spot.
        prepareFileForWrite( imageOutFile );

        // Camera intents are given the out file as their target. Gallery picks return a content
        // uri instead.
        List<Intent> cameraIntents = IntentUtil.getImageCaptureIntents( getPackageManager(), imageOutFile );

        Intent galleryIntent = new Intent();
        galleryIntent.setType( "image/*" );
        galleryIntent.setAction( Intent.ACTION_GET_CONTENT );
        // Restricts the gallery picker to content already on the device.
        galleryIntent.putExtra( Intent.EXTRA_LOCAL_ONLY, true );

        String title = getString( R.string.image_picker_title );
        Intent chooser = Intent.createChooser( galleryIntent, title );

        // Camera apps appear in the chooser beside the gallery. With no camera apps, the array is
        // empty and only the gallery is offered.
        Parcelable[] extraIntents = cameraIntents.toArray( new Parcelable[cameraIntents.size()] );
        chooser.putExtra( Intent.EXTRA_INITIAL_INTENTS, extraIntents );
        startActivityForResult( chooser, REQUEST_CODE_PICK_IMAGE );
    }

    /**
     * Resets the file in file system so that it can be written to
     * @param file
     */
    private void prepareFileForWrite( File file )
    {
        // An existing file is only deleted. Its parent directory must already exist, so there is
        // nothing more to prepare.
        if ( file.exists() )
        {
            file.delete();
            return;
        }

        if ( ! file.getParentFile().exists() )
        {
            file.getParentFile().mkdirs();
        }
    }

    /**
     * Creates a {@link com.squareup.picasso.RequestCreator} using the prepared {@link Picasso}
     * instance and the provided data
     *
     * @param data        The image data. Either an image selected from the gallery or from the
     *                    image capture application from the device (camera), or null or without a
     *                    uri if the image was written to {@link #mOutFile}.
     * @param imageRequestId The image request id
     * @param picasso     The Picasso instance
     * @return The created RequestCreator
     */
    private RequestCreator createPicassoRequest(
            final Intent data,
            final String imageRequestId,
            final Picasso picasso )
    {
        RequestCreator request;

        // If we have a uri coming from data intent, then an image was picked from the gallery or
        // captured from the camera
        if ( data == null || data.getData() == null )
        {
            // Load the image from the out file
            request = picasso.load( mOutFile );

        } else
        {
            request = picasso.load( data.getData() );
        }

        return request;
    }

    private void setCropViewDefaults( CropImageView cropImageView )
    {
        // Guidelines off
        cropImageView.setGuidelines( 0 );
        // Locks the crop frame to a square.
        cropImageView.setAspectRatio( 1, 1 );
        cropImageView.setFixedAspectRatio( true );
    }

    /**
     * Picasso keeps only a weak reference to a Target. Holding it in a field stops it from being
     * collected before the bitmap arrives.
     */
    private Target mBitmapDownloadTarget = new Target()
    {
        @Override
        public void onBitmapLoaded( Bitmap bitmap, Picasso.LoadedFrom loadedFrom )
        {
            if ( mCropViewStub != null )
            {
                // The stub is inflated here, so the crop view exists only after a bitmap has
                // loaded. Until then, mCropImageView is null.
                mCropImageView = ( CropImageView ) mCropViewStub.inflate();
                mCropImageView.setImageBitmap( bitmap );
                setCropViewDefaults( mCropImageView );

                mViewAnimator.showContentView();

                supportInvalidateOptionsMenu();
            }
        }

        @Override
        public void onBitmapFailed( Drawable drawable )
        {
            // A bitmap that fails to load ends the activity with no result.
            finish();
        }

        @Override
        public void onPrepareLoad( Drawable drawable )
        {

        }
    };
}
