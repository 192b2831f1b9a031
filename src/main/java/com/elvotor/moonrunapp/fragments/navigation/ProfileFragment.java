/*
 * Builds the profile screen: the user's name and picture (or the studio owner's name in studio
 * mode), total distance and time, and a graph whose distance, duration and average-speed series
 * can be toggled. onCreateView inflates the layout and creates the database helper before wireUp
 * binds views, creates three HolderCustom segment buttons that all report to onClick, and hands
 * them to GraphProfileHandler. Tapping the picture runs a confirm dialog, then an image chooser,
 * then onActivityResult, which saves the picked image as a PNG and records its path in the
 * database. Downloaded profile bitmaps come back through onImageDownloadProfile and are blurred
 * with RenderScript into the top banner.
 */
package com.elvotor.moonrunapp.fragments.navigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.fragments.base.FragmentBase;
import com.elvotor.moonrunapp.listners.AlertDialogListerner;
import com.elvotor.moonrunapp.model.UserDataModel;
import com.elvotor.moonrunapp.model.StudioDetailsModel;
import com.elvotor.moonrunapp.singltons.CommonClass;
import com.elvotor.moonrunapp.singltons.DatabaseCommonHelper;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProfileFragment extends FragmentBase implements View.OnClickListener {
    /**
     * Downscale factor applied before blurring; a smaller bitmap is cheaper to blur and the
     * scaling itself softens the image further.
     */
    private static final float BITMAP_SCALE = 0.4f;
    /**
     * ScriptIntrinsicBlur accepts radii above 0 and up to 25, so this value lies inside its
     * allowed range.
     */
    private static final float BLUR_RADIUS = 15.5f;
    View view;


    DatabaseHelper db;
    GraphProfileHandler graphProfileHandler;
    private TextView tvTotalKM;
    private TextView tvTotalTime;
    HolderCustom holderDistance;
    HolderCustom holderDuration;
    HolderCustom holderSpeed;
    MixpanelAPI mixpanel;

    private ImageView imvUserProfile;

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult so only the
     * image chooser's result is handled.
     */
    private final int PICK_IMAGE_REQUEST = 77;
    /**
     * Content Uri of the last image picked; set in onActivityResult just before uploadImage reads
     * it.
     */
    private Uri filePath;
    /**
     * Pixel size for labels and units, read in setTimeAndTotalDistance before any setColorAndSize
     * call uses it.
     */
    int textSizeSmall;
    public ImageView imvMoonRunWhiteProfile;
    ImageView imgTopBlur;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        mixpanel = MixpanelAPI.getInstance(getActivity(), getString(R.string.token));
        trackScreenWithName("ProfileFragment");
        // The helper must exist before wireUp, because studio mode reads the studio owner from it
        // there.
        db = new DatabaseHelper(getActivity());
        wireUp();
        return view;
    }

    @Override
    public void wireUp() {
        super.wireUp();
        tvTotalKM = view.findViewById(R.id.tvTotalKM);
        tvTotalTime = view.findViewById(R.id.tvTotalTime);
        imgTopBlur = view.findViewById(R.id.imgTop);
        imvMoonRunWhiteProfile = view.findViewById(R.id.imvMoonRunWhiteProfile);
        TextView tvUserName = view.findViewById(R.id.tvUserName);
        imvUserProfile = view.findViewById(R.id.imvUserProfile);
        // Any mode other than "studio" (case-insensitive) loads the user's name and image and
        // passes the blur callback so the banner is filled once the image arrives.
        if (!SharedManager.getInstance().getStudioandPersonalMode().equalsIgnoreCase("studio")) {
            UserDataManager.getInstance().updateNameAndImage(imvUserProfile, tvUserName, getActivity(), onImageDownloadProfile);
        } else {
            StudioDetailsModel studioOwner = db.getStudioOwner(SharedManager.getInstance().getStudio_id());
            tvUserName.setText(studioOwner.getName());
        }
        view.findViewById(R.id.btnWorkoutHistory).setOnClickListener(this);
        // Each holder starts unselected and setSelected flips it, so all three series start
        // selected and are shown on the first graph.
        holderDistance = new HolderCustom(this.view.findViewById(R.id.viewBtnDistance), TypeSegment.Distance);
        holderDistance.radioTextView.setText(getString(R.string.text_distance));
        holderDistance.setSelected();

        holderDuration = new HolderCustom(view.findViewById(R.id.viewBtnDuration), TypeSegment.Duration);
        holderDuration.radioTextView.setText(getString(R.string.text_duration));
        holderDuration.setSelected();

        holderSpeed = new HolderCustom(view.findViewById(R.id.viewBtnSpeed), TypeSegment.Speed);
        holderSpeed.radioTextView.setText(getString(R.string.text_avg_speed));
        holderSpeed.setSelected();
        imvUserProfile.setOnClickListener(this);
        // Failures while formatting totals, such as a non-integer total that makes
        // Integer.parseInt throw, are caught here so the rest of the screen still wires up; the
        // two total views then keep their layout text.
        try {
            setTimeAndTotalDistance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Graph
        graphProfileHandler = new GraphProfileHandler(view, getActivity());
        // The graph handler reads these holders' selection flags, so they must be assigned before
        // loadGraph runs.
        graphProfileHandler.holderDistance = holderDistance;
        graphProfileHandler.holderDuration = holderDuration;
        graphProfileHandler.holderSpeed = holderSpeed;
        loadGraphData();

    }

    /**
     * Shows the progress HUD, then loads the graph one second later on a Handler tied to the
     * current thread's looper, hiding the HUD after loadGraph returns.
     */
    private void loadGraphData() {
        showHud();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                graphProfileHandler.loadGraph();
                stopHud();
            }
        }, 1000);
    }

    private void updateTotalDistanceAndTimeBackground() {
    }

    /**
     * Builds two styled texts: a distance total with label, value and unit, and a time total with
     * label, hours, "h" unit, minutes and "m" unit; labels and units are drawn smaller and lighter
     * than the numbers.
     */
    private void setTimeAndTotalDistance() {
        String km_value;
        String km = getString(R.string.km);
        String mi = getString(R.string.unit_miles);
        String m = getString(R.string.unit_m);
        String h = getString(R.string.unit_h);
        String total_KM = getString(R.string.total_KM) + "\n";
        String total_MI = getString(R.string.total_MI) + "\n";
        String total_time = getString(R.string.total_time) + "\n";
        try {
            km_value = UserDataManager.getInstance().userDataModel.getTotalTraveled();
        } catch (Exception e) {
            e.printStackTrace();
            km_value = "0";
        }


        // The stored total is divided by 1000; for example "12345" becomes 12.345.
        double km_value_double = Integer.parseInt(km_value) / 1000.00;
        float km_value_float = (float) km_value_double;
        try {
            if (UserDataManager.getInstance().isImperialMode()) {
                // 0.621371 is the kilometre-to-mile factor; in imperial mode 12.345 becomes about
                // 7.671.
                km_value_float = (float) (km_value_double * 0.621371);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String km_value_formatted;
        // Decimals shrink as the number grows: 150.4 shows "150", 12.345 shows "12.3" and 7.671
        // shows "7.67"; String.format uses the default locale, so the decimal separator can vary.
        if (km_value_float >= 100) {
            km_value_formatted = String.format("%.0f", km_value_float);
        } else if (km_value_float >= 10) {
            km_value_formatted = String.format("%.1f", km_value_float);
        } else {
            km_value_formatted = String.format("%.2f", km_value_float);
        }

        String total_km_complete = total_KM + km_value_formatted + km;
        // In imperial mode the label and unit variables are swapped too, so the span offsets below
        // match the miles text actually shown.
        if (UserDataManager.getInstance().isImperialMode()) {
            total_km_complete = total_MI + km_value_formatted + mi;
            total_KM = total_MI;
            km = mi;
        }

        textSizeSmall = getResources().getDimensionPixelSize(R.dimen.text_size_smaller);
        Spannable totalSpanKM = new SpannableString(total_km_complete);
        // The first span covers the label including its trailing newline; the second covers
        // exactly the unit at the end, leaving the number in the normal style.
        setColorAndSize(totalSpanKM, 0, total_KM.length());
        setColorAndSize(totalSpanKM, total_km_complete.length() - km.length(), total_km_complete.length());
        tvTotalKM.setText(totalSpanKM);


        String minute_value = UserDataManager.getInstance().userDataModel.getTotalMnt();
        String hour_value = UserDataManager.getInstance().userDataModel.getTotalHour();


        String totalTimeComplete = total_time + hour_value + h + minute_value + m;
        Spannable totalSpanTime = new SpannableString(totalTimeComplete);
        setColorAndSize(totalSpanTime, 0, total_time.length());
        setColorAndSize(totalSpanTime, totalTimeComplete.length() - m.length(), totalTimeComplete.length());
        // Styles the hour unit, which sits right after the label and the hour digits; together
        // with the other two spans only the numbers keep the default style.
        setColorAndSize(totalSpanTime, total_time.length() + hour_value.length(), total_time.length() + hour_value.length() + h.length());
        tvTotalTime.setText(totalSpanTime);
    }

    /**
     * Applies the small pixel size and a translucent white colour to the given range;
     * textSizeSmall must already be set or the span gets size 0.
     */
    private void setColorAndSize(Spannable spannable, int start, int end) {
        spannable.setSpan(new AbsoluteSizeSpan(textSizeSmall), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ddffffff")), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    }

    @Override
    public void onClick(View v) {


        // Only the three segment buttons set this flag; the history button and the picture do not
        // need a view or graph refresh.
        boolean isUpdate = false;
        switch (v.getId()) {
            case R.id.btnWorkoutHistory:
                mixpanel.track("WorkoutHistoryButtonClicked");
                openWorkOutHistory();
                break;
            case R.id.viewBtnDistance:
                // Tapping a segment that is already selected switches between all three selected
                // and only that one; tapping an unselected segment leaves only it selected, so at
                // least one series always stays shown. Example: only Distance selected, tap
                // Distance gives all three; tap it again gives only Distance.
                if (holderDistance.isShownSelected) {
                    if (holderDuration.isShownSelected && holderSpeed.isShownSelected) {
                        holderDuration.isShownSelected = false;
                        holderSpeed.isShownSelected = false;
                    } else {
                        holderDuration.isShownSelected = true;
                        holderSpeed.isShownSelected = true;
                    }
                } else {
                    holderDistance.isShownSelected = true;
                    holderDuration.isShownSelected = false;
                    holderSpeed.isShownSelected = false;
                }
                isUpdate = true;
                break;
            case R.id.viewBtnDuration:
                if (holderDuration.isShownSelected) {
                    if (holderDistance.isShownSelected && holderSpeed.isShownSelected) {
                        holderDistance.isShownSelected = false;
                        holderSpeed.isShownSelected = false;
                    } else {
                        holderDistance.isShownSelected = true;
                        holderSpeed.isShownSelected = true;
                    }
                } else {
                    holderDuration.isShownSelected = true;
                    holderDistance.isShownSelected = false;
                    holderSpeed.isShownSelected = false;
                }
                isUpdate = true;
                break;
            case R.id.viewBtnSpeed:
                if (holderSpeed.isShownSelected) {
                    if (holderDistance.isShownSelected && holderDuration.isShownSelected) {
                        holderDistance.isShownSelected = false;
                        holderDuration.isShownSelected = false;
                    } else {
                        holderDistance.isShownSelected = true;
                        holderDuration.isShownSelected = true;
                    }
                } else {
                    holderDistance.isShownSelected = false;
                    holderDuration.isShownSelected = false;
                    holderSpeed.isShownSelected = true;
                }
                isUpdate = true;
                break;
            case R.id.imvUserProfile:
                changeImage.chooseImage();
                break;
        }
        // All three holders are redrawn because one tap can change every flag, and the graph then
        // shows or hides its series to match.
        if (isUpdate) {
            holderDuration.updateView();
            holderDistance.updateView();
            holderSpeed.updateView();
            graphProfileHandler.showHideGridNotify();
        }
    }

    /**
     * Identifies which series a segment button controls and picks its highlight colour in
     * HolderCustom.updateView.
     */
    enum TypeSegment {
        Speed,
        Duration,
        Distance
    }

    /**
     * Wraps one segment button: keeps its selection flag and label view and registers the fragment
     * as the click listener of the whole button view, so onClick receives the button's own id.
     */
    class HolderCustom {
        TypeSegment typeSegment;
        boolean isShownSelected = false;
        TextView radioTextView;

        HolderCustom(View view, TypeSegment type) {
            typeSegment = type;
            radioTextView = view.findViewById(R.id.radioTextView);
            radioTextView.setAllCaps(true);
            view.setOnClickListener(ProfileFragment.this);
        }

        /**
         * Flips the flag and redraws at once; onClick instead sets the flags directly and calls
         * updateView afterwards.
         */
        void setSelected() {
            isShownSelected = !isShownSelected;
            updateView();
        }

        /**
         * Selected segments show black text on their series colour; Speed and Distance have their
         * own colours and any other type uses the duration colour.
         */
        void updateView() {
            int color_id;
            if (isShownSelected) {
                radioTextView.setTextColor(Color.BLACK);
                switch (typeSegment) {
                    case Speed:
                        color_id = R.color.color_speed;
                        break;
                    case Distance:
                        color_id = R.color.color_distance;
                        break;
                    default:
                        color_id = R.color.color_duration;
                        break;

                }
                radioTextView.setBackgroundColor(CommonClass.getColor(getActivity(), color_id));
            } else {
                radioTextView.setTextColor(Color.WHITE);
                // When the fragment is detached getActivity is null, so a fixed dark colour is
                // used instead of the resource.
                int backgroundColor = getActivity() != null && getActivity().getResources() != null ? getActivity().getResources().getColor(R.color.bottom_bar_color) : Color.parseColor("#272a2b");
                radioTextView.setBackgroundColor(backgroundColor);
            }

        }
    }

    /**
     * Opening depends on the listener set by the hosting screen; with no listener the tap does
     * nothing.
     */
    private void openWorkOutHistory() {
        WorkoutHistoryFragment fragment = new WorkoutHistoryFragment();
        if (onBaseFragmentListener != null)
            onBaseFragmentListener.onActionPerformedOpenFragment(fragment);
    }


    private ChangeImage changeImage = new ChangeImage();

    private class ChangeImage {

        /**
         * Asks for confirmation first; only the positive action opens the chooser, and dismissing
         * leaves the picture unchanged.
         */
        private void chooseImage() {
            CommonClass.getInstance().multiplePurposeDialog(getActivity(), getString(R.string.change_image_title), getString(R.string.ask_change_image_msg), getString(R.string.btn_change), getString(R.string.btn_not_now), false, true, new AlertDialogListerner() {
                @Override
                public void onActionPerform() {
                    openImagePicker();
                }

                @Override
                public void onActionDialogDismissPerform() {

                }
            });
        }

        /**
         * ACTION_GET_CONTENT with an image MIME type lets any app that supplies images answer; the
         * result comes back through onActivityResult with PICK_IMAGE_REQUEST.
         */
        private void openImagePicker() {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), PICK_IMAGE_REQUEST);
        }

        /**
         * Stores the picked image on the device: decodes it, writes it as a PNG named after the
         * user id in the app's private "Moonrun" directory, overwriting any earlier file, then
         * saves the path in the database and shows the bitmap.
         */
        private void uploadImage() {

            if (filePath != null) {
                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle(getString(R.string.uploading_image));
                try {
                    int userID = SharedManager.getInstance().getUser_Id();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);

                    File directory = getActivity().getDir("Moonrun", Context.MODE_PRIVATE);
                    File mypath = new File(directory, userID + ".png");
                    String imagePath = mypath.toString();
                    FileOutputStream fos = new FileOutputStream(mypath);
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    DatabaseHelper db = new DatabaseHelper(getActivity());
                    // A new model is built with the same name and the new local path so
                    // updateUserName stores the path; the model is then reloaded from the database
                    // so memory matches the stored row.
                    UserDataManager.getInstance().userDataModel = new UserDataModel(userID, UserDataManager.getInstance().userDataModel.getName(), imagePath);
                    db.updateUserName(UserDataManager.getInstance().userDataModel);
                    imvUserProfile.setImageBitmap(bitmap);
                    mixpanel.track("ProfileImageUploaded");
                    UserDataManager.getInstance().userDataModel = DatabaseCommonHelper.getInstance().finduser(getActivity(), SharedManager.getInstance().getUser_Id());
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error while picking image", Toast.LENGTH_SHORT).show();
                }
            }
        }

        private void nowUpdateToDB(String imageURL) {
            Toast.makeText(getActivity(), getString(R.string.waiting_for_fetch_image), Toast.LENGTH_SHORT).show();

        }

        private void loadNewImageInImageView(String imageURL) {
            imvUserProfile.setImageResource(R.drawable.tutorial_placeholder);
            imgTopBlur.setImageResource(0);
            UserDataManager.getInstance().updateImageWithNewURL(imvUserProfile, imageURL, getActivity(), onImageDownloadProfile);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a data Uri are ignored, so uploadImage never runs
        // with a missing path.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            filePath = data.getData();
            changeImage.uploadImage();
        }

    }

    /**
     * Called by UserDataManager once the profile image is downloaded; the blurred copy fills the
     * top banner behind the profile.
     */
    UserDataManager.OnImageDownloadProfile onImageDownloadProfile = new UserDataManager.OnImageDownloadProfile() {
        @Override
        public void onDownloaded(Bitmap bitmap) {

            // Skips the blur when the fragment is detached or the banner view is not bound yet,
            // since blur needs a Context and the view to show it.
            if (getActivity()!=null&&imgTopBlur!=null){
                Bitmap blurResult = blur(getActivity(), bitmap);
                imgTopBlur.setImageBitmap(blurResult);
            }

        }
    };

    /**
     * Scales the image to 40% of each side, e.g. 500x300 becomes 200x120, then runs a Gaussian
     * blur of radius 15.5 on it; the returned bitmap keeps the reduced size, and the ImageView
     * stretches it back when drawn.
     */
    public static Bitmap blur(Context context, Bitmap image) {
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);
        image = Bitmap.createScaledBitmap(image, width, height, false);

        Bitmap outputBitmap = Bitmap.createBitmap(image);
        RenderScript renderScript = RenderScript.create(context);
      // U8_4 is four 8-bit channels per pixel, matching the layout of ARGB_8888 bitmaps.
      final  ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // forEach writes into the output allocation, and copyTo moves those pixels back into the
        // bitmap that is returned.
        tmpOut.copyTo(outputBitmap);
        return outputBitmap;
    }


}
