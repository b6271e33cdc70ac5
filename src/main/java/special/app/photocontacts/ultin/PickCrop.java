package special.app.photocontacts.ultin;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Asks the phone's gallery for an image, then its crop activity to crop it into a file of the
 * app's own.
 */
public class PickCrop {
    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts a square crop of picked and returns the Uri of the file the crop is written to. The
     * file name is new each time, so an earlier avatar is not overwritten.
     */
    public static Uri performCropImage(Fragment fragment, int requestCode, Uri picked) {
        File dir = fragment.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Uri output = Uri.fromFile(new File(dir, "avatar_" + System.currentTimeMillis() + ".png"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(picked, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        fragment.startActivityForResult(intent, requestCode);
        return output;
    }
}
