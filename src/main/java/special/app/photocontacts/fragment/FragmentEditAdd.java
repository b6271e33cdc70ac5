/*
 * Shows a form that creates a contact, edits an existing one, or edits the user's own profile,
 * chosen by what was set before the view is built. With no itemContact set, the form starts with
 * one empty number field and saves by inserting rows into the contacts provider. With an
 * itemContact set, it builds one number field per stored number, and field i stays paired with
 * stored number i when saving. Id -1 saves to preferences; any other id updates provider rows.
 * Tapping the avatar opens a picker overlay. A gallery pick runs through PickCrop with request
 * code 1, then a crop with request code 2. The cropped image ends up both as a uri and as a loaded
 * bitmap. Done checks that the name is set and that at least one number is filled, then calls one
 * of the three save methods.
 */
package special.app.photocontacts.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import special.app.photocontacts.MainActivity;
import special.app.photocontacts.R;
import special.app.photocontacts.custom.EdtIOS;
import special.app.photocontacts.custom.TextIOS;
import special.app.photocontacts.item.ItemContact;
import special.app.photocontacts.ultin.PickCrop;

public class FragmentEditAdd extends Fragment implements View.OnClickListener {
    private MainActivity activity;
    /**
     * Null means new contact. Otherwise its id picks profile (-1) or provider update, and its
     * numbers fill the fields.
     */
    private ItemContact itemContact;
    private EdtIOS edtName, edtEmail;
    /**
     * Number fields, index-aligned with itemContact.getNumber() in edit mode; editContact relies
     * on that pairing.
     */
    private ArrayList<EdtIOS> edtNumber;
    /**
     * Overlay that offers camera, gallery and cancel for the avatar.
     */
    private LinearLayout llDialog;
    private CircleImageView imAvatar;
    private TextIOS tvAvatar;
    /**
     * Optional number placed into the first field after all fields are built.
     */
    private String number;
    /**
     * Bitmap written as the contact photo by addNewContact and editContact. It is filled
     * asynchronously by Glide, either from the existing photo or from a crop.
     */
    private Bitmap bmAvatar;
    /**
     * Uri returned by the crop step. Only updateMyPhone reads it, to store the profile avatar.
     */
    private Uri uriGallery;

    /**
     * Must be called before the view is created, since onViewCreated reads it once to choose edit
     * or new mode.
     */
    public void setItemContact(ItemContact itemContact) {
        this.itemContact = itemContact;
    }

    /**
     * Must also be set before the view is created. In edit mode it overwrites the first stored
     * number in the first field.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_add, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field list is rebuilt on each view creation, so fields from an earlier view are
        // never reused.
        edtNumber = new ArrayList<>();
        view.findViewById(R.id.ll_back).setOnClickListener(this);
        TextIOS tvTitle = view.findViewById(R.id.tv_title);
        view.findViewById(R.id.tv_done).setOnClickListener(this);
        view.findViewById(R.id.rl_avatar).setOnClickListener(this);
        LinearLayout llNumber = view.findViewById(R.id.ll_number);
        imAvatar = view.findViewById(R.id.im_avatar);
        tvAvatar = view.findViewById(R.id.tv_avatar);
        edtName = view.findViewById(R.id.edt_name);
        edtEmail = view.findViewById(R.id.edt_email);

        if (itemContact != null) {
            tvTitle.setText("Edit Contact");
            if (itemContact.getPhotoUri().isEmpty()) {
                tvAvatar.setVisibility(View.VISIBLE);
                imAvatar.setVisibility(View.GONE);
                // With no photo, the first character of the name is shown as a placeholder instead
                // of the image.
                tvAvatar.setText(itemContact.getName().substring(0,1));
            } else {
                // Loads the existing photo into bmAvatar as well as the view. A later save
                // therefore rewrites the photo row even if the user never changed it. Saving
                // before the load finishes leaves bmAvatar null, and then no photo row is written.
                Glide.with(getContext()).asBitmap().load(itemContact.getPhotoUri()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        bmAvatar = resource;
                        imAvatar.setImageBitmap(bmAvatar);
                    }
                });
                imAvatar.setVisibility(View.VISIBLE);
                tvAvatar.setVisibility(View.GONE);
            }
            edtEmail.setText(itemContact.getMail());
            edtName.setText(itemContact.getName());
            // Creates one field per stored number; their text is set in the loop below by the same
            // index.
            for (int i = 0; i < itemContact.getNumber().size(); i++) {
                edtNumber.add(new EdtIOS(getContext()));
            }
        } else {
            tvTitle.setText("New Contact");
            tvAvatar.setVisibility(View.VISIBLE);
            imAvatar.setVisibility(View.GONE);
            tvAvatar.setText("N");
            // A new contact starts with one empty field. With setNumber that field receives the
            // given number.
            edtNumber.add(new EdtIOS(getContext()));
        }
        for (int i = 0; i < edtNumber.size(); i++) {
            edtNumber.get(i).setBackgroundResource(R.drawable.sel_tran);
            edtNumber.get(i).setLines(1);
            edtNumber.get(i).setInputType(InputType.TYPE_CLASS_PHONE);
            edtNumber.get(i).setHint("number");
            edtNumber.get(i).setHintTextColor(Color.parseColor("#bebebe"));
            if (itemContact != null) {
                edtNumber.get(i).setText(itemContact.getNumber().get(i));
            }
            edtNumber.get(i).setTextColor(Color.parseColor("#000000"));
            edtNumber.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // The dimension resources are converted to pixels and truncated to int, then used as
            // vertical (5dp) and horizontal (15dp) padding.
            int d5dp = (int) getResources().getDimension(R.dimen.d5dp);
            int d15dp = (int) getResources().getDimension(R.dimen.d15dp);
            edtNumber.get(i).setPadding(d15dp, d5dp, d15dp, d5dp);
            llNumber.addView(edtNumber.get(i), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Field i gets view id i, set after it is added to the layout.
            edtNumber.get(i).setId(i);
        }
        llDialog = view.findViewById(R.id.ll_choose_number);
        llDialog.setOnClickListener(this);
        view.findViewById(R.id.tv_pick_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_pick_gallery).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        if (number != null) {
            // Runs after the fields exist, so edtNumber has at least one entry. In edit mode this
            // replaces the first stored number's text.
            edtNumber.get(0).setText(number);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pick_camera:
                // The camera option only closes the overlay; nothing is launched.
                hideDialog();
                break;
            case R.id.tv_pick_gallery:
                Log.e("tk", "=================:start");
                // Request code 1 is the gallery pick that onActivityResult turns into a crop
                // request.
                PickCrop.pickImage(this, 1);
                Log.e("tk", "=================:start");

                hideDialog();
                break;
            case R.id.tv_cancel:
            case R.id.ll_choose_number:
                hideDialog();
                break;
            case R.id.rl_avatar:
                // Shows the overlay, which stays visible until hideDialog is called from one of
                // its options or from a tap on the overlay itself.
                llDialog.setVisibility(View.VISIBLE);
                llDialog.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_dialog));
                break;
            case R.id.ll_back:
                activity.onBackPressed();
                break;
            case R.id.tv_done:
                // An empty name stops the save and shows a toast, before any number is checked.
                if (edtName.getText().toString().isEmpty()) {
                    Toast.makeText(activity, "Name is entry", Toast.LENGTH_SHORT).show();
                } else {
                    // Saves as soon as any number field is filled in
                    for (int i = 0; i < edtNumber.size(); i++) {
                        if (!edtNumber.get(i).getText().toString().isEmpty()) {
                            if (itemContact == null) {
                                addNewContact();
                            } else {
                                // id -1 marks the user's own profile, which is kept in preferences
                                if (itemContact.getId() == -1) {
                                    updateMyPhone();
                                }else {
                                    editContact();
                                }
                            }
                            // Returning here skips the "Number is entry" toast. The save method
                            // reads every field itself, so the loop only checks that one is
                            // filled.
                            return;
                        }
                    }
                    // Reached only when every number field is empty.
                    Toast.makeText(activity, "Number is entry", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Writes the profile to preferences and then leaves the screen. Only the first number field is
     * stored, whatever the other fields hold.
     */
    private void updateMyPhone() {
        activity.getShareUltil().putMyName(edtName.getText().toString());
        activity.getShareUltil().putMyNumber(edtNumber.get(0).getText().toString());
        String email = edtEmail.getText().toString();
        // An empty email field keeps the previously stored email instead of clearing it.
        if (!email.isEmpty()){
            activity.getShareUltil().putMyEmail(email);
        }

        // The avatar uri is stored only after a crop has produced one; bmAvatar is not used here.
        if (uriGallery != null) {
            activity.getShareUltil().putAvatar(uriGallery.toString());
        }
        Toast.makeText(activity, "Complete", Toast.LENGTH_SHORT).show();
        activity.onBackPressed();
    }

    /**
     * Builds one batch that inserts a raw contact and its data rows, then applies it through the
     * content resolver. On success the activity refreshes its contacts; any exception shows
     * "Error".
     */
    private void addNewContact() {
        ArrayList<ContentProviderOperation> operationArrayList = new ArrayList<>();
        // Must stay at index 0: every later insert takes its raw contact id by back-reference to
        // operation 0. Both account fields are null.
        operationArrayList.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        operationArrayList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, edtName.getText().toString())
                .build());

        if (bmAvatar != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The bitmap is encoded as PNG into a byte array that becomes the photo row's PHOTO
            // value.
            bmAvatar.compress(Bitmap.CompressFormat.PNG, 100, stream);
            operationArrayList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
                    .build());
        }

        // One phone row per non-empty field, each typed as mobile through DATA2, which is the
        // phone type column. Empty fields add nothing.
        for (EdtIOS ed : edtNumber) {
            String phone = ed.getText().toString();
            if (!phone.isEmpty()) {
                operationArrayList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                        .withValue(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());
            }
        }

        // The email row is added only when the field is not empty, and it is typed through DATA2
        // as well.
        if (!edtEmail.getText().toString().isEmpty()) {
            operationArrayList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, edtEmail.getText().toString())
                    .withValue(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Email.TYPE_MOBILE)
                    .build());
        }

        try {
            getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationArrayList);
            Toast.makeText(getContext(), "Complete", Toast.LENGTH_SHORT).show();
            activity.updateContact();
        } catch (Exception e) {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one update batch for an existing contact, selecting rows by contact id and mime type.
     * An update that matches no row changes nothing, so a missing photo or email row is not
     * created here.
     */
    private void editContact() {
        ArrayList<ContentProviderOperation> operationArrayList = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        builder.withSelection(ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{String.valueOf(itemContact.getId()), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
        // Sets the display name on every structured-name row of the contact.
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, edtName.getText().toString());
        operationArrayList.add(builder.build());

        for (EdtIOS ed : edtNumber) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            // Field i updates only the row of number i, compared without the dashes and spaces
            // that the contact list strips from it.
            builder.withSelection(ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "=?" + " AND "
                            + ContactsContract.CommonDataKinds.Phone.TYPE + "=?" + " AND REPLACE(REPLACE("
                            + ContactsContract.CommonDataKinds.Phone.NUMBER + ", '-', ''), ' ', '')=?",
                    new String[]{String.valueOf(itemContact.getId()), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                            String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE),
                            itemContact.getNumber().get(edtNumber.indexOf(ed))});
            // Example: a stored number 0901234567 matches a provider row "090-123 4567", and that
            // row's NUMBER becomes the field's current text. A field left empty writes an empty
            // string into its row.
            builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, ed.getText().toString());
            operationArrayList.add(builder.build());
        }

        if (bmAvatar != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The same PNG encoding as in addNewContact. It runs whenever bmAvatar is set,
            // including when it still holds the photo loaded for editing.
            bmAvatar.compress(Bitmap.CompressFormat.PNG, 100, stream);

            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data.CONTACT_ID + "=?" + " AND "
                            + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{String.valueOf(itemContact.getId()), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE});
            builder.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray());
            operationArrayList.add(builder.build());
        }

        String email = edtEmail.getText().toString();
        // An empty email field leaves the stored email rows unchanged.
        if (!email.isEmpty()) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data.CONTACT_ID + "=?" + " AND "
                            + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{String.valueOf(itemContact.getId()), ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE});
            builder.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email);
            // Sets the address and mobile type on every email row of the contact.
            builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_MOBILE);
            operationArrayList.add(builder.build());
        }

        try {
            getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationArrayList);
            Toast.makeText(activity, "Complete", Toast.LENGTH_SHORT).show();
            // After a successful batch the activity reloads its contacts. A failure only shows a
            // toast, and the screen stays open.
            activity.updateContact();
        } catch (Exception e) {
            Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    private void hideDialog() {
        // The view is hidden before the hide animation is started on it.
        llDialog.setVisibility(View.GONE);
        llDialog.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_dialog));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop is ignored, so the current avatar stays. A cancelled crop also
        // drops the uri it would have written, so the next save keeps the old avatar.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 2) uriGallery = null;
            return;
        }
        if (requestCode == 1) {
            // Request 1 is the gallery result. PickCrop.performCropImage gets the picked uri,
            // starts the crop with request code 2, and its returned uri is kept for request 2 and
            // for updateMyPhone.
            uriGallery = PickCrop.performCropImage(this, 2, data.getData());
        } else if (requestCode == 2) {
            // Request 2 loads the cropped image asynchronously. The visibility switch below
            // happens at once, and the image appears when the bitmap arrives.
            Glide.with(getContext()).asBitmap().load(uriGallery).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    bmAvatar = resource;
                    imAvatar.setImageBitmap(bmAvatar);
                }
            });
            imAvatar.setVisibility(View.VISIBLE);
            tvAvatar.setVisibility(View.GONE);
        }
    }
}
