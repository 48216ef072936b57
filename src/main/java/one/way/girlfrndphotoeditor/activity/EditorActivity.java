/*
 * Runs a one-screen photo editor around the cropped photo that FreeCropActivity leaves in static
 * fields. The photo is shown in the draggable, pinchable imgPhoto, layered over backImage, which
 * shows either a blurred copy of the photo or a chosen drawable, inside a square captureLayout
 * together with image stickers and the text stickers of stickerView. A horizontal control list
 * opens one panel at a time and records which one in currentMode. The panel's seek bars and
 * buttons change working fields and the views at once; its save button copies those fields into
 * "saved" fields, and its close button puts the views back from them. The save text renders
 * captureLayout, scales it, stores it through BitmapUtils and opens ShareActivity. In onCreate,
 * initViews must run before initEditorState and setupListeners, because both use the views it
 * looks up.
 */
package one.way.girlfrndphotoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.mylib.stickerview.Sticker;
import com.app.mylib.stickerview.StickerView;
import com.app.mylib.stickerview.TextSticker;
import com.app.mylib.util.CustomViewPager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import adapters.BackgroundAdapter;
import adapters.ControlAdapter;
import adapters.FilterAdapter;
import fragments.TextFragment;
import id.zelory.compressor.Compressor;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import models.ControlItem;
import one.way.girlfrndphotoeditor.FreeCropActivity;
import one.way.girlfrndphotoeditor.R;
import one.way.girlfrndphotoeditor.StickerAdapter;
import one.way.girlfrndphotoeditor.StickerEditListener;
import one.way.girlfrndphotoeditor.StickerItemView;
import uk.co.senab.photoview.PhotoViewAttacher;
import utils.BitmapUtils;
import utils.Constants;
import utils.EditorItems;
import utils.ImageAdjustment;
import utils.RecyclerItemClickListener;

/**
 * The activity is its own listener for every seek bar, control item, filter item and sticker item,
 * so each callback below serves all views of its kind and tells them apart by id, title or index.
 */
public class EditorActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, ControlAdapter.OnControlClickListener, FilterAdapter.OnFilterClickListener, StickerAdapter.OnStickerClickListener {
    /**
     * Static, so it is shared by every instance of the class; onActivityResult shows it in
     * originalImage whenever it is non-null after a RESULT_OK result.
     */
    public static Bitmap pendingBitmap;
    ImageView backImage;
    /**
     * A snapshot of what backImage currently draws, taken from its drawing cache; it is the input
     * for blurring and for filtering the background.
     */
    private Bitmap cachedBlurBitmap;
    StickerAdapter stickerAdapter;
    View backgroundLayout;
    /**
     * Drawable ids offered in the sticker grid; setupStickerPicker rebuilds the list and
     * onStickerClick empties it after each pick.
     */
    ArrayList<Integer> stickerIds;
    ImageView blurImageBG;
    RecyclerView stickerList;
    ImageView blurImageOnOff;
    /**
     * The image sticker that is in edit mode; it stays null until the first sticker is added.
     */
    StickerItemView currentSticker;
    View blurLayout;
    /**
     * Image stickers in the order they were added; it is created at the end of onCreate, so
     * onStickerClick can run only after that.
     */
    ArrayList<View> stickerViews;
    SeekBar blurSeekbar;
    private int selectedStickerRes;
    TextView blurText;
    RelativeLayout captureLayout;
    BackgroundAdapter thumbnailAdapter;
    Bitmap originalBitmap;
    ImageView contrastI;
    ImageView originalImage;
    SeekBar contrastSeekbar;
    PhotoViewAttacher photoViewAttacher;
    TextView contrastT;
    ControlAdapter controlAdapter;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    /**
     * Tells closeLayout, saveLayout and onBackPressed which panel is open: 1 sticker, 2 text or
     * filter, 3 adjust, 8 background, 9 rotate.
     */
    int currentMode;
    View rotateLayout;
    SeekBar fadeSeekbar;
    ImageView rotateRI;
    FilterAdapter filterAdapter;
    TextView rotateRT;
    View filterLayout;
    RecyclerView colorList;
    RelativeLayout fitLayoutParam;
    RecyclerView controlList;
    ImageView flipRI;
    RecyclerView filterList;
    TextView flipRT;
    SeekBar saturationSeekbar;
    TextView adjustValueText;
    ImageView saturationI;
    GPUImage gpuImage;
    TextView saturationText;
    RelativeLayout gravityLayout;
    String savedPath;
    ImageView warmthI;
    ImageView fadeI;
    TextView warmthT;
    TextView fadeT;
    Animation slideDownAnim;
    InputMethodManager inputMethodManager;
    Animation slideUpAnim;
    /**
     * The bitmap shown in originalImage; it is replaced by a mirrored copy on flip and by
     * pendingBitmap on a returned result.
     */
    Bitmap previewBitmap;
    TextSticker newTextSticker;
    ImageView lightI;
    StickerView stickerView;
    TextView lightT;
    TextSticker selectedTextSticker;
    SeekBar lightnessSeekbar;
    LinearLayout textFullLayout;
    LinearLayoutManager colorLayoutManager;
    LinearLayout topLayer;
    LinearLayoutManager controlLayoutManager;
    LinearLayout topMenu;
    LinearLayoutManager filterLayoutManager;
    TextView txtBlurPercentage;
    LinearLayout mainLayout;
    TextView hintText;
    TextView txtRotate;
    TextView txtSave;
    CustomViewPager textViewPager;
    SeekBar warmthSeekbar;
    ImageView zoomRI;
    TextView zoomRT;
    SeekBar zoomSeekbar;
    TextView zoomTxtSeekbar;
    EditText addTxtEditText;
    private ImageView imgPhoto;
    View adjustLayout;
    /**
     * The last scale factor the pinch accepted; the pinch drag also adds it to the margins.
     */
    float pinchScale;
    ImageView angleRI;
    TextView angleRT;
    SeekBar angleSeekbar;
    TextView angleTxtSeekbar;
    Activity context = this;
    ArrayList<Integer> thumbnailIds = new ArrayList<>();
    ArrayList<ControlItem> controlItems = new ArrayList<>();
    /**
     * Taken from FreeCropActivity.croppedImagePath in initEditorState, then read as a file to
     * build originalBitmap and previewBitmap.
     */
    String selectedImagePath = "";
    /**
     * Seek-bar progress for the angle; applyAngle subtracts 180, so the starting value means no
     * rotation.
     */
    int angleProgress = 180;
    /**
     * Which background the background panel commits: 1 is the blurred photo and 2 is the drawable
     * picked in colorList.
     */
    int blurMode = 1;
    /**
     * The latest blur result, or the unblurred input when the blur value is 0; saveBlurProgress
     * does nothing while it is null.
     */
    Bitmap blurredBitmap = null;
    int selectedBgResId = 0;
    int filterIndex = 0;
    /**
     * "correct" is the image as loaded and "incorrect" is mirrored; flipBtn switches between the
     * two.
     */
    String flipState = "correct";
    /**
     * Shared by all five adjust seek bars, so it holds whichever bar moved last; saveAdjustment
     * pairs it with editMode.
     */
    int adjustProgress = 5;
    int blurProgress = 0;
    /**
     * Kind of the latest transform: 0 none, 1 quarter turn from the rotate button, 2 free angle.
     */
    int transformMode = 0;
    /**
     * Zoom seek-bar progress as a percentage; 100 gives a scale of 1.0 in applyZoom.
     */
    int zoomProgress = 100;
    /**
     * Adjust tool picked by the buttons: 1 lightness, 2 contrast, 3 warmth, 4 saturation, 5 fade.
     */
    int editMode = 1;
    int savedAngle = 180;
    /**
     * Committed copy of blurMode, used by restoreBackground when the background panel is closed
     * without saving.
     */
    int saveMode = 1;
    /**
     * Keeps the photo that originalBitmap held before the first secondary image replaced it; it is
     * set once at most.
     */
    Bitmap firstOriginalBitmap = null;
    int savedBgResId = 0;
    String savedFlipState = "correct";
    int cropMode = 1;
    int savedBlurFactor = 0;
    int adjustSavedValue = 5;
    /**
     * Committed blur strength; saveBlurProgress updates it and applyBlurSelection blurs the
     * current background with it.
     */
    int blurValue = 10;
    int zoomSavedValue = 90;
    /**
     * Stays 0 until the rotate or angle button is first pressed; those buttons set it only while
     * it is 0, and saveTransform overwrites it with transformMode.
     */
    int savedRotateMode = 0;
    int savedRotation = 0;
    int zoomValue = 100;
    /**
     * Committed copy of editMode, so restoreAdjustment knows which tool adjustSavedValue belongs
     * to.
     */
    int adjustMode = 1;
    int filterSavedIndex = 0;
    /**
     * Touch state of imgPhoto: 0 idle, 1 one-finger drag, 2 two-finger pinch.
     */
    private int touchMode = 0;
    /**
     * Starts at 1 so it is never a zero divisor before a second finger sets it; the pinch branch
     * runs only after ACTION_POINTER_DOWN has measured more than 10 px.
     */
    private float initialPinchDistance = 1.0f;
    private float initialPinchAngle = 0.0f;
    private float currentPinchAngle = 0.0f;
    /**
     * Takes the current image sticker out of edit mode; a touch on backImage, a sticker selection
     * and the save click all call it.
     */
    StickerEditListener stickerEditListener = new StickerEditListener() {
        @Override
        public void onStopEdit() {
            if (EditorActivity.this.currentSticker != null) {
                EditorActivity.this.currentSticker.setInEdit(false);
            }
        }
    };

    /**
     * Blurs a bitmap on a worker thread and shows the result in backImage on the UI thread, with
     * the current GPUImage filter applied over it.
     */
    public class ProcessBitmapTask extends AsyncTask<String, Void, Void> {
        int blurValue;
        Bitmap bmp;
        Bitmap resultantBmp;

        public ProcessBitmapTask(int blurValue, Bitmap bmp) {
            this.blurValue = blurValue;
            this.bmp = bmp;
        }

        @Override
        protected void onPreExecute() {
            // Shows the dialog only when it is not already up, so quick seek-bar changes that
            // start several tasks share one dialog.
            if (!EditorActivity.this.progressDialog.isShowing()) {
                EditorActivity.this.progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Runs on the worker thread; it stores the result in blurredBitmap as well, so
            // saveBlurProgress sees the newest blur without waiting for onPostExecute.
            this.resultantBmp = BitmapUtils.blur(this.bmp, 1.0f, this.blurValue);
            EditorActivity.this.blurredBitmap = this.resultantBmp;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Filters the blurred result with whatever filter gpuImage holds now, which keeps the
            // background matching the selected filter; the first task to finish dismisses the
            // shared dialog.
            EditorActivity.this.backImage.setImageBitmap(EditorActivity.this.gpuImage.getBitmapWithFilterApplied(this.resultantBmp));
            EditorActivity.this.backImage.invalidate();
            if (EditorActivity.this.progressDialog.isShowing()) {
                EditorActivity.this.progressDialog.dismiss();
            }
        }
    }

    /**
     * Every callback does nothing and returns false, so none of these taps is reported as handled.
     */
    class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

    /**
     * Scales originalImage and imgPhoto by the percentage, so 140 gives 1.4; levels of 10 or below
     * leave the scale as it is but still update the label.
     */
    private void applyZoom(int zoomLevel) {
        if (zoomLevel > 10) {
            float scale = zoomLevel / 100.0f;
            this.originalImage.setScaleY(scale);
            this.originalImage.setScaleX(scale);
            this.imgPhoto.setScaleY(scale);
            this.imgPhoto.setScaleX(scale);
        }
        // The label is half the distance from 100: 140 shows 20, 100 shows 0 and 60 shows -20.
        this.zoomTxtSeekbar.setText(String.valueOf((zoomLevel - 100) / 2));
    }

    /**
     * Rebuilds stickerIds before making the adapter, because onStickerClick empties the list after
     * every pick.
     */
    private void setupStickerAdapter() {
        setupStickerPicker();
        this.stickerAdapter = new StickerAdapter(this, this.stickerIds, this);
        this.stickerList.setAdapter(this.stickerAdapter);
    }

    /**
     * Euclidean distance between pointers 0 and 1, so the event must carry two pointers; fingers
     * 60 px apart across and 80 px apart down give 100.
     */
    private float getPinchDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Each adjustment goes to both the photo and the background so the two layers stay in step;
     * the other apply methods below follow the same pattern.
     */
    private void applyWarmth(int warmth) {
        ImageAdjustment.setWarmth(this.imgPhoto, warmth);
        ImageAdjustment.setWarmth(this.backImage, warmth);
    }

    /**
     * Looks up every panel view and sets up the horizontal lists; the sticker view gets a white
     * background, is unlocked and is set to constrained.
     */
    private void initViews() {
        txtSave = findViewById(R.id.txtSave);
        controlList = findViewById(R.id.rvControl);
        controlLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        controlList.setLayoutManager(this.controlLayoutManager);
        backImage = findViewById(R.id.backImage);
        originalImage = findViewById(R.id.originalImage);
        captureLayout = findViewById(R.id.captureLayout);
        gravityLayout = findViewById(R.id.gravityLayout);
        topMenu = findViewById(R.id.topMenu);
        fitLayoutParam = findViewById(R.id.fitLayoutParam);

        blurLayout = findViewById(R.id.blurLayout);
        blurText = findViewById(R.id.blurText);
        blurImageOnOff = findViewById(R.id.blurImageOnOff);
        txtBlurPercentage = findViewById(R.id.txtBlurPercentage);
        blurSeekbar = findViewById(R.id.blurSeekbar);

        filterLayout = findViewById(R.id.filterLayout);
        filterList = findViewById(R.id.recyclerView_filter);
        filterLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(filterLayoutManager);
        progressBar = findViewById(R.id.progressBar);

        adjustLayout = findViewById(R.id.adjustLayout);
        lightnessSeekbar = findViewById(R.id.lightnessSeekbar);
        contrastSeekbar = findViewById(R.id.contrastSeekbar);
        warmthSeekbar = findViewById(R.id.warmthSeekbar);
        saturationSeekbar = findViewById(R.id.saturationSeekbar);
        fadeSeekbar = findViewById(R.id.fadeSeekbar);
        lightI = findViewById(R.id.lightI);
        contrastI = findViewById(R.id.contrastI);
        warmthI = findViewById(R.id.hueI);
        saturationI = findViewById(R.id.satureI);
        fadeI = findViewById(R.id.sharpI);
        lightT = findViewById(R.id.lightT);
        contrastT = findViewById(R.id.contrastT);
        warmthT = findViewById(R.id.hueT);
        saturationText = findViewById(R.id.satureT);
        fadeT = findViewById(R.id.sharpT);

        rotateLayout = findViewById(R.id.rotateLayout);
        zoomSeekbar = findViewById(R.id.zoomSeekbar);
        angleSeekbar = findViewById(R.id.angleSeekbar);
        txtRotate = findViewById(R.id.txtRotate);
        angleTxtSeekbar = findViewById(R.id.angleTxtSeekbar);
        zoomTxtSeekbar = findViewById(R.id.zoomTxtSeekbar);
        flipRI = findViewById(R.id.flipRI);
        rotateRI = findViewById(R.id.rotateRI);
        angleRI = findViewById(R.id.angleRI);
        zoomRI = findViewById(R.id.zoomRI);
        flipRT = findViewById(R.id.flipRT);
        rotateRT = findViewById(R.id.rotateRT);
        angleRT = findViewById(R.id.angleRT);
        zoomRT = findViewById(R.id.zoomRT);

        backgroundLayout = findViewById(R.id.backgroundLayout);
        blurImageBG = findViewById(R.id.blurImageBG);
        colorList = findViewById(R.id.recyclerView_color);
        colorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(this.colorLayoutManager);

        mainLayout = findViewById(R.id.mainLayout);
        // The main layout is made visible before the other setup steps run.
        mainLayout.setVisibility(View.VISIBLE);
        stickerView = findViewById(R.id.sticker_view);
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
    }

    /**
     * Builds the text-sticker panel: a four-tab pager of TextFragment pages, keyboard handling
     * that follows the selected tab, and the listener that loads a double-tapped text sticker back
     * into the edit field.
     */
    private void setupTextPanel() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        addTxtEditText = findViewById(R.id.addTxtEditText);

        textFullLayout = findViewById(R.id.textFullLayout);

        ViewGroup textStickerTab = findViewById(R.id.tabTextSticker);
        // The pager layout is inflated into the tab container first, because the pager and tab
        // strip looked up next live inside it.
        textStickerTab.addView(LayoutInflater.from(this).inflate(R.layout.viewpager_text_sticker, textStickerTab, false));
        textViewPager = findViewById(R.id.viewPagerTextSticker);
        SmartTabLayout tabLayout = findViewById(R.id.viewpagertextsticker);

        // With swiping turned off, only a tap on a tab changes the page.
        textViewPager.setPagingEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(tabLayout.getContext());

        // Builds one icon tab for each pager position: keyboard, font style, font colour, then
        // adjust.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {

            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View tab = inflater.inflate(R.layout.custom_tab_text_sticker_layout, container, false);
                ImageView icon = tab.findViewById(R.id.imgIcon);

                switch (position) {
                    case 0:
                        icon.setImageResource(R.drawable.btn_keyboard);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.btn_font_style);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.btn_font_color);
                        break;
                    case 3:
                        icon.setImageResource(R.drawable.btn_font_adjust);
                        break;
                    default:
                        // Reached only if the pager has more than four pages, so the page count
                        // and these cases must change together.
                        throw new IllegalStateException("Invalid position: " + position);
                }

                return tab;
            }
        });

        // Four TextFragment pages, one for each tab icon above.
        FragmentPagerItems stickerPagerAdapter = new FragmentPagerItems(this.context);
        stickerPagerAdapter.add(FragmentPagerItem.of("Fragment_Text", TextFragment.class));
        stickerPagerAdapter.add(FragmentPagerItem.of("Fragment_Text", TextFragment.class));
        stickerPagerAdapter.add(FragmentPagerItem.of("Fragment_Text", TextFragment.class));
        stickerPagerAdapter.add(FragmentPagerItem.of("Fragment_Text", TextFragment.class));
        textViewPager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), stickerPagerAdapter));

        tabLayout.setViewPager(textViewPager);
        // Opens on page 1, the font-style page, so the keyboard page is not shown first.
        textViewPager.setCurrentItem(1, true);

        // Keeps the soft keyboard open only while the keyboard tab is shown.
        textViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // the first tab is the keyboard tab
                if (position == 0) {
                    TextFragment.showKeyboard(inputMethodManager, addTxtEditText);
                } else {
                    TextFragment.hideKeyboard(inputMethodManager, addTxtEditText);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Reacts only to text stickers; image stickers live in captureLayout and have their own
        // listener in onStickerClick.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerDeleted(Sticker sticker) {
                // Takes the deleted text sticker out of stickerView and redraws it.
                if (sticker instanceof TextSticker) {
                    stickerView.remove(sticker);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                // Copies the sticker's text, typeface, colour and alpha into the edit field and
                // sets selectedTextSticker, so the next addTextSticker updates this sticker
                // instead of making a new one.
                if (sticker instanceof TextSticker) {
                    selectedTextSticker = (TextSticker) sticker;
                    textFullLayout.setVisibility(View.VISIBLE);
                    addTxtEditText.setText(selectedTextSticker.getText().toString());
                    addTxtEditText.setTypeface(selectedTextSticker.getTypeface());
                    addTxtEditText.setTextColor(selectedTextSticker.getTextColor());
                    addTxtEditText.getPaint().setAlpha(selectedTextSticker.getAlpha());
                    textViewPager.setCurrentItem(1, true);
                }
            }

            @Override
            public void onStickerUnselected(Sticker sticker) {
                // Clearing the selection makes the next addTextSticker create a new sticker.
                if (sticker instanceof TextSticker) {
                    selectedTextSticker = null;
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }
        });
    }

    /**
     * Puts the toolbar in place as the action bar with a back indicator; onOptionsItemSelected
     * sends that button to onBackPressed.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) toolbar.findViewById(R.id.txtToolbarTitle)).setText("Editor");
    }

    /**
     * Shows the value in the percentage label first, because applyBlurPreview parses that label
     * later. A value of 0 filters the bitmap at once and stores it unblurred; any other value
     * starts a ProcessBitmapTask.
     */
    private void applyBlur(int value, Bitmap bitmap) {
        this.txtBlurPercentage.setText(String.valueOf(value));
        if (value == 0) {
            this.backImage.setImageBitmap(this.gpuImage.getBitmapWithFilterApplied(bitmap));
            this.blurredBitmap = bitmap;
        } else {
            // Each call starts its own task, so fast slider moves can have several blurs running,
            // and the last to finish sets the picture.
            new ProcessBitmapTask(value, bitmap).execute();
        }
    }

    /**
     * Every seek bar reports to onProgressChanged, which tells them apart by view id.
     */
    private void setupListeners() {
        txtSave.setOnClickListener(new SaveClickListener());
        blurSeekbar.setOnSeekBarChangeListener(this);
        lightnessSeekbar.setOnSeekBarChangeListener(this);
        contrastSeekbar.setOnSeekBarChangeListener(this);
        warmthSeekbar.setOnSeekBarChangeListener(this);
        saturationSeekbar.setOnSeekBarChangeListener(this);
        fadeSeekbar.setOnSeekBarChangeListener(this);
        angleSeekbar.setOnSeekBarChangeListener(this);
        zoomSeekbar.setOnSeekBarChangeListener(this);
        // Taps on the background thumbnails go to ItemClickListener, which shows the chosen
        // drawable.
        colorList.addOnItemTouchListener(new RecyclerItemClickListener(this.context, new ItemClickListener()));
    }

    private void applyContrast(int contrast) {
        ImageAdjustment.setContrast(this.imgPhoto, contrast);
        ImageAdjustment.setContrast(this.backImage, contrast);
    }

    /**
     * Fade lowers the brightness: a fade of 30 sets brightness to -30 on both views.
     */
    private void applyFade(int fade) {
        float value = -fade;
        ImageAdjustment.setBrightness(this.imgPhoto, value);
        ImageAdjustment.setBrightness(this.backImage, value);
    }

    /**
     * Lightness passes the seek-bar value straight through as brightness.
     */
    private void applyLightness(int lightness) {
        ImageAdjustment.setBrightness(this.imgPhoto, lightness);
        ImageAdjustment.setBrightness(this.backImage, lightness);
    }

    /**
     * Creates the GPUImage instance, fills the control and filter lists, builds the progress
     * dialog, loads the photo bitmaps and fills the background thumbnail list.
     */
    private void initEditorState() {
        this.gpuImage = new GPUImage(this.context);
        this.controlItems.clear();

        // The cleared list is replaced by the one EditorItems returns; onControlClick reads item
        // titles from it by position.
        this.controlItems = EditorItems.getControlItems();
        this.controlAdapter = new ControlAdapter(this.context, this.controlItems);
        this.controlList.setAdapter(this.controlAdapter);

        this.filterAdapter = new FilterAdapter(this.context, EditorItems.getFilters());
        this.filterList.setAdapter(this.filterAdapter);

        // The adjust panel starts with lightness selected, matching editMode 1.
        setAdjustColors(Constants.selectedColorRes, Constants.unselectedColorRes, Constants.unselectedColorRes, Constants.unselectedColorRes, Constants.unselectedColorRes);
        setAdjustVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
        this.slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        this.slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        // No panel is open until a control item is tapped.
        this.topMenu.setVisibility(View.GONE);

        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage("Please wait...");
        this.progressDialog.setCancelable(false);

        // Lets the user zoom originalImage with gestures and installs the do-nothing tap listener.
        this.photoViewAttacher = new PhotoViewAttacher(this.originalImage);
        this.photoViewAttacher.setOnDoubleTapListener(new DoubleTapListener());
        this.selectedImagePath = FreeCropActivity.croppedImagePath;

        // Two separate decodes of the same file: originalBitmap, run through
        // BitmapUtils.prepareBitmap, is the source for blurs, and previewBitmap is shown in
        // originalImage.
        try {
            Compressor compressor = new Compressor(this.context);
            compressor.setQuality(0);
            this.originalBitmap = BitmapUtils.prepareBitmap(compressor.compressToBitmap(new File(this.selectedImagePath)));

            Compressor previewCompressor = new Compressor(this.context);
            previewCompressor.setQuality(0);
            this.previewBitmap = previewCompressor.compressToBitmap(new File(this.selectedImagePath));

        } catch (IOException e) {
            // On a failed read the bitmaps stay null; originalImage then shows no bitmap, and the
            // blur paths that read originalBitmap receive null.
            e.printStackTrace();
        }

        // The background starts as the first thumbnail drawable and gets a touch listener that
        // ends sticker editing without using up the touch.
        this.backImage.setImageResource(R.drawable.b1);
        this.backImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stickerEditListener.onStopEdit();
                return false;
            }
        });

        originalImage.setImageBitmap(this.previewBitmap);

        // Sets the same drawable again once, one second later, after the first layout passes.
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                backImage.setImageResource(R.drawable.b1);
            }
        }.start();

        // Keyboard arrow keys move the blur bar one step at a time.
        this.blurSeekbar.setKeyProgressIncrement(1);

        // Fills thumbnailIds before the adapter is given the list; the method only appends, so a
        // second call would add every entry twice.
        loadThumbnails();
        this.thumbnailAdapter = new BackgroundAdapter(this.context, this.thumbnailIds);
        this.colorList.setAdapter(this.thumbnailAdapter);
    }

    /**
     * Opens the picker for one image; onActivityResult matches request code 259 and reads the
     * choice from Constants.selectedImagePath.
     */
    private void openBlurImagePicker() {
        Intent intent = new Intent(this.context, ImageSelectionActivity.class);
        intent.putExtra("noOfImage", "1");
        intent.putExtra("secondarySelection", true);
        startActivityForResult(intent, 259);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0 in degrees, from -180 to 180; equal gaps of
     * 100 px across and down give 45.
     */
    private float getPinchAngle(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    private void applySaturation(int saturation) {
        ImageAdjustment.setSaturation(this.imgPhoto, saturation);
        ImageAdjustment.setSaturation(this.backImage, saturation);
    }

    /**
     * Arguments run lightness, contrast, warmth, saturation, fade; each button passes VISIBLE for
     * its own bar and GONE for the rest.
     */
    public void setAdjustVisibility(int a, int b, int c, int d, int e) {
        this.lightnessSeekbar.setVisibility(a);
        this.contrastSeekbar.setVisibility(b);
        this.warmthSeekbar.setVisibility(c);
        this.saturationSeekbar.setVisibility(d);
        this.fadeSeekbar.setVisibility(e);
    }

    /**
     * Maps progress 0 to 360 around 180: progress 270 turns the photo views by 90 degrees and
     * labels it "90". Unlike setRotation, it leaves backImage unturned.
     */
    private void applyAngle(int progress) {
        int angle = progress - 180;
        this.originalImage.setRotation(angle);
        this.imgPhoto.setRotation(angle);
        this.angleTxtSeekbar.setText(String.valueOf(angle));
    }

    /**
     * Takes the previous sticker out of edit mode before putting the new one in it, so at most one
     * sticker shows edit handles; a null argument fails on the last step.
     */
    private void setCurrentSticker(StickerItemView currentSticker) {
        if (this.currentSticker != null) {
            this.currentSticker.setInEdit(false);
        }
        this.currentSticker = currentSticker;
        this.currentSticker.setInEdit(true);
    }

    /**
     * Shows gravityLayout through setBottomVisible and swaps the hint text for the value text;
     * hideValueText does the reverse.
     */
    private void showValueText(int val) {
        setBottomVisible(1);
        this.hintText.setVisibility(View.GONE);
        this.adjustValueText.setVisibility(View.VISIBLE);
    }

    private void hideValueText() {
        setBottomVisible(0);
        this.hintText.setVisibility(View.VISIBLE);
        this.adjustValueText.setVisibility(View.GONE);
    }

    /**
     * Shows the value offset by 50, so 90 reads "40" and 50 reads "0".
     */
    private void updateValueText(int val) {
        this.adjustValueText.setText(String.valueOf(val - 50));
    }

    /**
     * Commits flip, rotate mode and angle, then applies the zoom seek-bar value and moves the bar
     * to it. For quarter turns the rotation is read back from backImage, since rotationBtn turns
     * all three views alike.
     */
    public void saveTransform() {
        this.savedFlipState = this.flipState;
        this.savedRotateMode = this.transformMode;
        this.savedAngle = this.angleProgress;
        if (this.transformMode == 1) {
            this.savedRotation = (int) this.backImage.getRotation();
        } else if (this.transformMode == 2) {
            applyAngle(this.savedAngle);
            this.angleSeekbar.setProgress(this.savedAngle);
        }
        this.zoomValue = this.zoomProgress;
        applyZoom(this.zoomValue);
        this.zoomSeekbar.setProgress(this.zoomValue);
    }

    /**
     * Runs when the adjust panel closes unsaved: it re-applies the last committed value with the
     * committed tool, so the effect of the bar just moved is replaced only when it is that tool.
     */
    public void restoreAdjustment() {
        int i = this.adjustMode;
        if (i != 1) {
            if (i == 2) {
                applyContrast(this.adjustSavedValue);
            } else if (i == 3) {
                applyWarmth(this.adjustSavedValue);
            } else if (i == 4) {
                applySaturation(this.adjustSavedValue);
            } else if (i == 5) {
                applyFade(this.adjustSavedValue);
            }
        } else {
            applyLightness(this.adjustSavedValue);
        }
    }

    /**
     * Shows the committed background again: the blurred photo for saveMode 1, the saved drawable
     * for 2.
     */
    public void restoreBackground() {
        if (this.saveMode == 1) {
            applyBlurPreview();
        } else if (this.saveMode == 2) {
            showBackgroundResource(this.savedBgResId);
        }
    }

    /**
     * Copies the drawing cache because the cache bitmap can be redrawn or recycled once backImage
     * changes; the copy is then blurred with the committed blurValue.
     */
    public void applyBlurSelection() {
        this.backImage.buildDrawingCache();
        this.cachedBlurBitmap = this.backImage.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        applyBlur(this.blurValue, this.cachedBlurBitmap);
    }

    /**
     * Moves the list highlight back to the committed filter and applies it again through
     * onFilterClick.
     */
    public void applyFilterSelection() {
        this.filterAdapter.setSelectedPosition(this.filterSavedIndex);
        onFilterClick(this.filterSavedIndex);
    }

    /**
     * cropMode 1 hides the value text; 2 shows it with zoomSavedValue offset by 50, so 90 shows
     * 40.
     */
    public void restoreZoom() {
        if (this.cropMode == 1) {
            hideValueText();
        } else if (this.cropMode == 2) {
            showValueText(this.savedBlurFactor);
            updateValueText(this.zoomSavedValue);
        }
    }

    /**
     * Mirrors once only when the current flip differs from the committed one, so a view that
     * already matches is not flipped back. It then applies the committed rotation or angle and the
     * committed zoom.
     */
    public void restoreTransform() {
        if (this.savedFlipState.equals("correct")) {
            if (this.flipState.equals("incorrect")) {
                mirrorImages();
                this.flipState = "correct";
            }
        } else if (this.savedFlipState.equals("incorrect") && this.flipState.equals("correct")) {
            mirrorImages();
            this.flipState = "incorrect";
        }
        if (this.savedRotateMode == 1) {
            setRotation(this.savedRotation);
        } else if (this.savedRotateMode == 2) {
            applyAngle(this.savedAngle);
        }
        applyZoom(this.zoomValue);
    }

    /**
     * Turns the photo, the preview and the background together, which keeps the background aligned
     * with quarter turns.
     */
    public void setRotation(int angle) {
        this.imgPhoto.setRotation(angle);
        this.originalImage.setRotation(angle);
        this.backImage.setRotation(angle);
    }

    /**
     * Eighteen background drawables, in the order the thumbnail list shows them; ItemClickListener
     * reads them back by position.
     */
    public void loadThumbnails() {
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b1));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b2));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b3));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b4));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b5));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b6));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b7));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b8));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b9));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b10));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b11));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b12));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b13));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b14));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b15));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b16));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b17));
        this.thumbnailIds.add(Integer.valueOf(R.drawable.b18));
    }

    /**
     * Hides the keyboard only if the keyboard page is showing, then closes the panel and resets it
     * to page 1, so it opens there next time.
     */
    public void hideTextPanel() {
        if (this.textViewPager.getCurrentItem() == 0) {
            TextFragment.hideKeyboard(this.inputMethodManager, this.addTxtEditText);
        }
        this.textFullLayout.setVisibility(View.GONE);
        this.textViewPager.setCurrentItem(1, true);
    }

    /**
     * Either accepted value makes gravityLayout visible; other values leave it as it is.
     */
    public void setBottomVisible(int adjust) {
        if (adjust == 0 || adjust == 1) {
            this.gravityLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tints each adjust icon and its label with one colour resource, in the same lightness-to-fade
     * order as setAdjustVisibility.
     */
    public void setAdjustColors(int a, int b, int c, int d, int e) {
        this.lightI.setColorFilter(ContextCompat.getColor(getApplicationContext(), a));
        this.lightT.setTextColor(ContextCompat.getColor(getApplicationContext(), a));
        this.contrastI.setColorFilter(ContextCompat.getColor(getApplicationContext(), b));
        this.contrastT.setTextColor(ContextCompat.getColor(getApplicationContext(), b));
        this.warmthI.setColorFilter(ContextCompat.getColor(getApplicationContext(), c));
        this.warmthT.setTextColor(ContextCompat.getColor(getApplicationContext(), c));
        this.saturationI.setColorFilter(ContextCompat.getColor(getApplicationContext(), d));
        this.saturationText.setTextColor(ContextCompat.getColor(getApplicationContext(), d));
        this.fadeI.setColorFilter(ContextCompat.getColor(getApplicationContext(), e));
        this.fadeT.setTextColor(ContextCompat.getColor(getApplicationContext(), e));
    }

    /**
     * Tints the flip, rotate, angle and zoom icons and labels; each transform button passes the
     * selected colour for itself only.
     */
    public void setTransformColors(int flipColor, int rotateColor, int angleColor, int zoomColor) {
        flipRI.setColorFilter(ContextCompat.getColor(getApplicationContext(), flipColor));
        flipRT.setTextColor(ContextCompat.getColor(getApplicationContext(), flipColor));
        rotateRI.setColorFilter(ContextCompat.getColor(getApplicationContext(), rotateColor));
        rotateRT.setTextColor(ContextCompat.getColor(getApplicationContext(), rotateColor));
        angleRI.setColorFilter(ContextCompat.getColor(getApplicationContext(), angleColor));
        angleRT.setTextColor(ContextCompat.getColor(getApplicationContext(), angleColor));
        zoomRI.setColorFilter(ContextCompat.getColor(getApplicationContext(), zoomColor));
        zoomRT.setTextColor(ContextCompat.getColor(getApplicationContext(), zoomColor));
    }

    /**
     * Slides the top menu in and sets the visibility of five panels; callers pass menuShown for
     * one panel and menuHidden for the others.
     */
    public void setMenuVisibility(int stickerMenuVisibility, int blurMenuVisibility, int filterMenuVisibility, int adjustMenuVisibility, int textMenuVisibility, int backgroundMenuVisibility, int rotateMenuVisibility) {
        this.topMenu.startAnimation(this.slideUpAnim);
        this.topMenu.setVisibility(View.VISIBLE);
        this.blurLayout.setVisibility(blurMenuVisibility);
        this.filterLayout.setVisibility(filterMenuVisibility);
        this.adjustLayout.setVisibility(adjustMenuVisibility);
        this.rotateLayout.setVisibility(rotateMenuVisibility);
        this.backgroundLayout.setVisibility(backgroundMenuVisibility);
    }

    /**
     * Turns the edit field into a text sticker. It updates selectedTextSticker when one is
     * selected, otherwise adds a new one, then closes the text panel. An empty field adds nothing
     * but still closes the panel.
     */
    public void addTextSticker(View view) {
        View viewBG = findViewById(R.id.viewBG);
        String newText = this.addTxtEditText.getText().toString();
        int txtWidth = this.addTxtEditText.getMeasuredWidth();
        int txtHeight = this.addTxtEditText.getMeasuredHeight();
        // viewBG takes the measured size of the edit field, so a pattern background drawn from it
        // matches the text box; it is set back to WRAP_CONTENT once the sticker is built.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewBG.getLayoutParams();
        params.height = txtHeight;
        params.width = txtWidth;
        viewBG.setLayoutParams(params);
        viewBG.requestLayout();

        if (!this.addTxtEditText.getText().toString().equals("")) {
            // Editing an existing sticker: typeface, colour and alpha come from the edit field,
            // which the TextFragment pages are expected to have styled.
            if (this.selectedTextSticker != null) {

                selectedTextSticker.setText(newText);
                this.selectedTextSticker.setTypeface(this.addTxtEditText.getTypeface());
                this.selectedTextSticker.setTextColor(addTxtEditText.getCurrentTextColor());

                // background
                Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);
                // With no background enabled, the sticker keeps the transparent drawable.
                if (TextFragment.backgroundEnabled) {

                    // Type 0 tints the stroke_rect shape with a colour; any other type treats
                    // backgroundValue as a drawable resource to tile.
                    if (TextFragment.backgroundType == 0) {
                        Drawable drawing = this.context.getResources().getDrawable(R.drawable.stroke_rect);
                        // The same value is both the multiply and the add colour of the
                        // LightingColorFilter.
                        drawing.setColorFilter(new LightingColorFilter(TextFragment.backgroundValue, TextFragment.backgroundValue));
                        int width = drawing.getIntrinsicWidth();
                        // Width and height are raised to at least 1, because createBitmap rejects
                        // a zero size when the shape has no intrinsic size.
                        if (width <= 0) {
                            width = 1;
                        }

                        int height = drawing.getIntrinsicHeight();

                        Bitmap mutableBitmap = Bitmap.createBitmap(width, height > 0 ? height : 1, Bitmap.Config.ARGB_8888);
                        Canvas mCanvas = new Canvas(mutableBitmap);
                        drawing.setBounds(0, 0, mCanvas.getWidth(), mCanvas.getHeight());
                        drawing.draw(mCanvas);

                        // The shape is drawn at its own size, then stretched to the text box size.
                        drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(mutableBitmap, txtWidth, txtHeight, true));
                        // Opacity is a percentage turned into an alpha from 0 to 255: 50 gives
                        // round(127.5), which is 128, and 100 gives 255.
                        drawable.setAlpha(Math.round((((float) TextFragment.backgroundOpacity) / 100.0f) * 255.0f));
                    } else {
                        // The resource is tiled over viewBG, which is then drawn into a bitmap the
                        // size of the text box to give the sticker background.
                        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), TextFragment.backgroundValue));
                        Shader.TileMode tileMode = Shader.TileMode.REPEAT;
                        background.setTileModeXY(tileMode, tileMode);
                        viewBG.setBackgroundDrawable(background);

                        Bitmap mutableBitmap = Bitmap.createBitmap(txtWidth, txtHeight, Bitmap.Config.ARGB_8888);
                        Canvas mCanvas = new Canvas(mutableBitmap);
                        // viewBG is laid out at its current bounds before drawing, so the draw
                        // uses the size set just above.
                        viewBG.layout(viewBG.getLeft(), viewBG.getTop(), viewBG.getRight(), viewBG.getBottom());
                        viewBG.draw(mCanvas);

                        drawable = new BitmapDrawable(getResources(), mutableBitmap);
                        drawable.setAlpha(Math.round((((float) TextFragment.backgroundOpacity) / 100.0f) * 255.0f));
                    }
                }
                // The background, shadow and edit-field alpha go onto the sticker, and resizeText
                // fits the text to the sticker.
                this.selectedTextSticker.setDrawable(drawable);
                this.selectedTextSticker.setShadowLayer(TextFragment.shadowRadius, TextFragment.shadowDx, TextFragment.shadowDy, TextFragment.shadowColor);
                this.selectedTextSticker.setAlpha(this.addTxtEditText.getPaint().getAlpha());
                this.selectedTextSticker.resizeText();
            } else {

                // background
                Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);
                // Same background building as the branch above; here the opacity is applied once,
                // after either kind of background.
                if (TextFragment.backgroundEnabled) {
                    if (TextFragment.backgroundType == 0) {
                        Drawable drawing = this.context.getResources().getDrawable(R.drawable.stroke_rect);
                        drawing.setColorFilter(new LightingColorFilter(TextFragment.backgroundValue, TextFragment.backgroundValue));

                        int width = drawing.getIntrinsicWidth();
                        if (width <= 0) {
                            width = 1;
                        }
                        int height = drawing.getIntrinsicHeight();

                        Bitmap mutableBitmap = Bitmap.createBitmap(width, height > 0 ? height : 1, Bitmap.Config.ARGB_8888);
                        Canvas mCanvas = new Canvas(mutableBitmap);
                        drawing.setBounds(0, 0, mCanvas.getWidth(), mCanvas.getHeight());
                        drawing.draw(mCanvas);

                        drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(mutableBitmap, txtWidth, txtHeight, true));

                    } else {
                        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), TextFragment.backgroundValue));
                        Shader.TileMode tileMode = Shader.TileMode.REPEAT;
                        background.setTileModeXY(tileMode, tileMode);
                        viewBG.setBackgroundDrawable(background);

                        Bitmap mutableBitmap = Bitmap.createBitmap(txtWidth, txtHeight, Bitmap.Config.ARGB_8888);
                        Canvas mCanvas = new Canvas(mutableBitmap);
                        viewBG.layout(viewBG.getLeft(), viewBG.getTop(), viewBG.getRight(), viewBG.getBottom());
                        viewBG.draw(mCanvas);
                        drawable = new BitmapDrawable(getResources(), mutableBitmap);
                    }
                    drawable.setAlpha(Math.round((((float) TextFragment.backgroundOpacity) / 100.0f) * 255.0f));
                }
                // New sticker: the drawable and text are set, and resizeText runs, before it is
                // added.
                newTextSticker = new TextSticker(getApplicationContext());
                this.newTextSticker.setDrawable(drawable);
                this.newTextSticker.setText(newText);
                this.newTextSticker.resizeText();

                // It becomes the selected sticker, so the style steps below and later edits apply
                // to it.
                this.stickerView.addSticker(newTextSticker);
                this.selectedTextSticker = this.newTextSticker;

                // Typeface and text colour are copied only when TextFragment has set them; a
                // colour is copied only when textColorType is 0.
                if (TextFragment.typeface != null) {
                    this.selectedTextSticker.setTypeface(TextFragment.typeface);
                }
                this.selectedTextSticker.setShadowLayer(TextFragment.shadowRadius, TextFragment.shadowDx, TextFragment.shadowDy, TextFragment.shadowColor);

                if (TextFragment.textColorType == 0) {
                    this.selectedTextSticker.setTextColor(TextFragment.textColor);
                }

                // Text opacity uses the same percentage-to-alpha rounding as the background.
                this.selectedTextSticker.setAlpha(Math.round((((float) TextFragment.textOpacity) / 100.0f) * 255.0f));
            }

            this.stickerView.invalidate();
            // Static flag read by onControlClick: once set, opening the text panel no longer
            // requests the keyboard or clears the selection.
            StickerView.textStickerAdded = true;

            viewBG.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            viewBG.requestLayout();
        }

        // Hides the keyboard before leaving the keyboard page, then returns the pager to page 1.
        if (this.textFullLayout.getVisibility() == View.VISIBLE) {
            this.textFullLayout.setVisibility(View.GONE);

            if (this.textViewPager.getCurrentItem() == 0) {
                TextFragment.hideKeyboard(this.inputMethodManager, this.addTxtEditText);
            }
            this.textViewPager.setCurrentItem(1);
        }
    }

    /**
     * Picks the free-angle tool: the angle bar and label show and the zoom and rotate views hide.
     * It claims savedRotateMode only while no rotate kind has been chosen.
     */
    public void angleBtn(View v) {
        setTransformColors(Constants.unselectedColorRes, Constants.unselectedColorRes, Constants.selectedColorRes, Constants.unselectedColorRes);
        if (this.savedRotateMode == 0) {
            this.savedRotateMode = 2;
        }
        this.transformMode = 2;
        this.angleTxtSeekbar.setVisibility(View.VISIBLE);
        this.zoomTxtSeekbar.setVisibility(View.GONE);
        this.txtRotate.setVisibility(View.GONE);
        this.zoomSeekbar.setVisibility(View.GONE);
        this.angleSeekbar.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the background on or off by the label text; while it is "Off" the blur bar is
     * disabled and backImage is hidden.
     */
    public void blurGone(View view) {
        if (this.blurText.getText().equals("On")) {
            this.blurText.setText("Off");
            this.blurSeekbar.setEnabled(false);
            this.backImage.setVisibility(View.GONE);
            return;
        }
        this.blurText.setText("On");
        this.blurSeekbar.setEnabled(true);
        this.backImage.setVisibility(View.VISIBLE);
    }

    /**
     * Picks lightness: its icon is highlighted, editMode becomes 1 and only its bar shows; the
     * other adjust buttons do the same for their own tool.
     */
    public void brightnessBtn(View v) {
        setAdjustColors(Constants.selectedColorRes, Constants.unselectedColorRes, Constants.unselectedColorRes, Constants.unselectedColorRes, Constants.unselectedColorRes);
        this.editMode = 1;
        setAdjustVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
    }

    /**
     * Close button of the open panel: it puts back the committed state of that panel, then slides
     * the menu away. Blur mode re-blurs the background with blurValue.
     */
    public void closeLayout(View view) {
        int i = this.currentMode;
        if (i != 1) {
            if (i == 2) {
                applyFilterSelection();
            } else if (i == 3) {
                restoreAdjustment();
            } else if (i == 7) {
                restoreZoom();
            } else if (i == 8) {
                restoreBackground();
            } else if (i == 9) {
                restoreTransform();
            }
        } else {
            applyBlurSelection();
        }
        this.topMenu.startAnimation(this.slideDownAnim);
        this.topMenu.setVisibility(View.GONE);
    }

    public void contrastBtn(View v) {
        setAdjustColors(Constants.unselectedColorRes, Constants.selectedColorRes, Constants.unselectedColorRes, Constants.unselectedColorRes, Constants.unselectedColorRes);
        this.editMode = 2;
        setAdjustVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
    }

    /**
     * Mirrors left to right with a scale of -1 on x; it returns null when the drawable holds no
     * bitmap.
     */
    public Bitmap mirrorDrawable(BitmapDrawable drawable) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap bmp = drawable.getBitmap();
        return bmp == null ? null : Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
    }

    public void fadeBtn(View v) {
        setAdjustColors(Constants.unselectedColorRes, Constants.unselectedColorRes, Constants.unselectedColorRes, Constants.unselectedColorRes, Constants.selectedColorRes);
        this.editMode = 5;
        setAdjustVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
    }

    /**
     * Toggles flipState and mirrors the views at once; only the rotate label stays visible, and no
     * seek bar shows.
     */
    public void flipBtn(View v) {
        setTransformColors(Constants.selectedColorRes, Constants.unselectedColorRes, Constants.unselectedColorRes, Constants.unselectedColorRes);
        if (flipState.equals("correct")) {
            flipState = "incorrect";
        } else {
            flipState = "correct";
        }
        mirrorImages();
        angleTxtSeekbar.setVisibility(View.GONE);
        zoomTxtSeekbar.setVisibility(View.GONE);
        txtRotate.setVisibility(View.VISIBLE);
        zoomSeekbar.setVisibility(View.GONE);
        angleSeekbar.setVisibility(View.GONE);
    }

    @Override
    public void onFilterClick(int filterIndex) {
        this.filterIndex = filterIndex;
        this.gpuImage.setFilter(EditorItems.getFilter(this.context, filterIndex));
        this.imgPhoto.setImageBitmap(this.gpuImage.getBitmapWithFilterApplied(FreeCropActivity.croppedBitmap));
        this.backImage.buildDrawingCache();
        this.cachedBlurBitmap = this.backImage.getDrawingCache();
        this.backImage.setImageBitmap(this.gpuImage.getBitmapWithFilterApplied(this.cachedBlurBitmap));
    }

    /**
     * Like mirrorDrawable but for a bitmap; a null source throws instead of returning null.
     */
    public Bitmap mirrorBitmap(Bitmap src) {
        Matrix m = new Matrix();
        m.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
    }

    /**
     * Mirrors whatever imgPhoto and backImage show now; the background is replaced only when it
     * has a bitmap to mirror. previewBitmap is rebuilt from the cropped bitmap, not from its own
     * current state.
     */
    public void mirrorImages() {
        imgPhoto.setImageBitmap(mirrorDrawable((BitmapDrawable) imgPhoto.getDrawable().getCurrent()));
        if (mirrorDrawable((BitmapDrawable) backImage.getDrawable().getCurrent()) != null) {
            backImage.setImageBitmap(mirrorDrawable((BitmapDrawable) backImage.getDrawable().getCurrent()));
        }
        previewBitmap = mirrorBitmap(FreeCropActivity.croppedBitmap);
    }

    @Override
    public void onStickerClick(int index) {
        final StickerItemView sticker = new StickerItemView(this);
        this.selectedStickerRes = this.stickerIds.get(index);
        sticker.setImageResource(this.selectedStickerRes);
        sticker.setOperationListener(new StickerItemView.OperationListener() {
            @Override
            public void onDelete() {
                // Deleting takes the sticker out of both the tracking list and the layout.
                EditorActivity.this.stickerViews.remove(sticker);
                EditorActivity.this.captureLayout.removeView(sticker);
            }

            @Override
            public void onSelected(StickerItemView sticker) {
                // Ends editing on the old sticker before marking the tapped one; currentSticker is
                // non-null here because setCurrentSticker runs when each sticker is added.
                EditorActivity.this.stickerEditListener.onStopEdit();
                EditorActivity.this.currentSticker.setInEdit(false);
                EditorActivity.this.currentSticker = sticker;
                EditorActivity.this.currentSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerItemView sticker) {
                // move the sticker to the end of the list
                int nowPosition = EditorActivity.this.stickerViews.indexOf(sticker);
                // Only the order of stickerViews changes; a sticker already last is left where it
                // is.
                if (nowPosition != EditorActivity.this.stickerViews.size() - 1) {
                    View removed = EditorActivity.this.stickerViews.remove(nowPosition);
                    EditorActivity.this.stickerViews.add(EditorActivity.this.stickerViews.size(), removed);
                }
            }
        });
        // addView below uses these params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        sticker.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
        // addView uses the MATCH_PARENT centred params, which replace the 200 by 200 params set
        // just before.
        this.captureLayout.addView(sticker, params);
        this.stickerViews.add(sticker);
        setCurrentSticker(sticker);
        // The list is emptied and hidden after a pick; the next Sticker tap rebuilds it through
        // setupStickerAdapter.
        this.stickerIds.clear();
        this.stickerList.setVisibility(View.GONE);
    }

    @Override
    public void onControlClick(int position) {
        String title = this.controlItems.get(position).getTitle();
        int menu;
        switch (title) {
            case "Rotate":
                menu = 3;
                break;
            case "Sticker":
                menu = 1;
                break;
            case "Text":
                menu = 2;
                break;
            case "Background":
                menu = 0;
                break;
            case "Adjust":
                menu = 5;
                break;
            case "Filter":
                menu = 4;
                break;
            default:
                menu = -1;
                break;
        }
        switch (menu) {
            case 0: {
                // Background: currentMode 8 and only the background panel shows. Each case hides
                // the sticker grid first, except Sticker, which shows it.
                this.stickerList.setVisibility(View.GONE);
                this.currentMode = 8;
                setMenuVisibility(Constants.menuHidden, Constants.menuHidden, Constants.menuHidden, Constants.menuHidden, Constants.menuHidden, Constants.menuShown, Constants.menuHidden);
                return;
            }
            case 1:
                this.currentMode = 1;
                this.stickerList.setVisibility(View.VISIBLE);
                // Stickers use the grid and no top panel, and the adapter is rebuilt because a
                // previous pick emptied the id list.
                setupStickerAdapter();
                return;
            case 2:
                this.stickerList.setVisibility(View.GONE);
                this.currentMode = 2;
                this.textFullLayout.setVisibility(View.VISIBLE);
                // The keyboard opens and the selection clears only until the first text sticker
                // has been added.
                if (!StickerView.textStickerAdded) {
                    TextFragment.requestKeyboard(this.addTxtEditText, this.context);
                    this.selectedTextSticker = null;
                }
                return;
            case 3: {
                this.stickerList.setVisibility(View.GONE);
                this.currentMode = 9;
                // Rotate: currentMode 9, which closeLayout and saveLayout send to the transform
                // methods.
                setMenuVisibility(Constants.menuHidden, Constants.menuHidden, Constants.menuHidden, Constants.menuHidden, Constants.menuHidden, Constants.menuHidden, Constants.menuShown);
                return;
            }
            case 4:
            case 6: {
                this.stickerList.setVisibility(View.GONE);
                // Filter shares currentMode 2 with Text, so closing or saving runs the filter
                // methods.
                this.currentMode = 2;
                setMenuVisibility(Constants.menuHidden, Constants.menuHidden, Constants.menuShown, Constants.menuHidden, Constants.menuHidden, Constants.menuHidden, Constants.menuHidden);
                return;
            }
            case 5: {
                this.stickerList.setVisibility(View.GONE);
                this.currentMode = 3;
                setMenuVisibility(Constants.menuHidden, Constants.menuHidden, Constants.menuHidden, Constants.menuShown, Constants.menuHidden, Constants.menuHidden, Constants.menuHidden);
                return;
            }
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. Request 259 comes from
        // openBlurImagePicker. firstOriginalBitmap keeps the first originalBitmap and is set only
        // once.
        if (resultCode == RESULT_OK) {
            if (requestCode == 259) {
                if (this.firstOriginalBitmap == null) {
                    this.firstOriginalBitmap = this.originalBitmap;
                }
                // The secondary image is compressed with quality 0, as the photo was in
                // initEditorState; if reading fails the bitmap stays null and nothing changes.
                Bitmap defaultBitmap = null;
                try {
                    Compressor compressor = new Compressor(this.context);
                    compressor.setQuality(0);
                    defaultBitmap = compressor.compressToBitmap(new File(Constants.selectedImagePath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (defaultBitmap != null) {
                    // Choosing a new background image turns the background back on if it was
                    // switched off.
                    if (this.blurText.getText().toString().equals("Off")) {
                        this.blurText.setText("On");
                        this.blurSeekbar.setEnabled(true);
                        this.backImage.setVisibility(View.VISIBLE);
                    }
                    this.originalBitmap = defaultBitmap;
                    this.backImage.setImageBitmap(this.originalBitmap);
                    // The bar is set to 10 at once; the timer then blurs the raw image at strength
                    // 10 half a second later, after applyBlur from setProgress has worked on the
                    // cache of the image just set.
                    this.blurSeekbar.setProgress(10);
                    new CountDownTimer(500, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            EditorActivity.this.blurProgress = 10;
                            EditorActivity.this.blurredBitmap = BitmapUtils.blur(EditorActivity.this.originalBitmap, 1.0f, EditorActivity.this.blurProgress);
                            EditorActivity.this.backImage.setImageBitmap(EditorActivity.this.blurredBitmap);
                        }
                    }.start();
                }
            }
            // Checked after any RESULT_OK result, not only request 259.
            if (pendingBitmap != null) {
                previewBitmap = pendingBitmap;
                originalImage.setImageBitmap(previewBitmap);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.stickerList.getVisibility() == View.VISIBLE) {
            this.stickerList.setVisibility(View.GONE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage(R.string.alert_save_image);
            builder.setPositiveButton("Yes", new ExitClickListener());
            // "Yes" finishes the activity and "No" only dismisses the dialog.
            builder.setNegativeButton("No", new CancelClickListener());
            builder.setCancelable(false);
            builder.show();
        }
        if (this.topMenu.getVisibility() == View.VISIBLE) {
            int i = this.currentMode;
            if (i != 1) {
                if (i == 2) {
                    applyFilterSelection();
                } else if (i == 3) {
                    restoreAdjustment();
                } else if (i == 7) {
                    restoreZoom();
                } else if (i == 8) {
                    restoreBackground();
                } else if (i == 9) {
                    restoreTransform();
                }
            } else {
                applyBlurSelection();
            }
            this.topMenu.startAnimation(this.slideDownAnim);
            this.topMenu.setVisibility(View.GONE);
        } else if (this.textFullLayout.getVisibility() == View.VISIBLE) {
            hideTextPanel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        setupToolbar();
        initViews();
        initEditorState();
        setupListeners();
        // Resets the static flag so each new editor asks for the keyboard on its first Text tap.
        StickerView.textStickerAdded = false;

        imgPhoto = findViewById(R.id.img_photo);
        imgPhoto.setImageBitmap(FreeCropActivity.croppedBitmap);

        // Starts the photo as a 400 by 400 box with 50 px left and top margins; the negative right
        // and bottom margins keep the parent from shrinking it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(400, 400);
        layoutParams.leftMargin = 50;
        layoutParams.topMargin = 50;
        layoutParams.bottomMargin = -250;
        layoutParams.rightMargin = -250;
        imgPhoto.setLayoutParams(layoutParams);

        setupTextPanel();

        this.topLayer = findViewById(R.id.topLayer);
        // Sizes captureLayout once topLayer has been measured.
        this.topLayer.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener());
        // Drags the photo with one finger by moving its left and top margins, and scales and turns
        // it with two. It returns true for every event, so the photo keeps the whole gesture.
        imgPhoto.setOnTouchListener(new View.OnTouchListener() {
            RelativeLayout.LayoutParams params;
            float dX = 0.0f;
            float dY = 0.0f;
            float newX = 0.0f;
            float newY = 0.0f;
            float rotation = 0.0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                ((BitmapDrawable) view.getDrawable()).setAntiAlias(true);
                // Masking with ACTION_MASK strips the pointer index, so a second finger arrives as
                // ACTION_POINTER_DOWN and its lift as ACTION_POINTER_UP. touchMode is 1 while
                // dragging with one finger, 2 while pinching, and 0 after any finger lifts.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // Stores the finger's offset from the view's margins. With margins 50,50
                        // and a touch at raw 300,500, dX is 250 and dY is 450; moving to 320,540
                        // then gives margins 70,90.
                        this.params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        this.dX = event.getRawX() - this.params.leftMargin;
                        this.dY = event.getRawY() - this.params.topMargin;
                        EditorActivity.this.touchMode = 1;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int leftMargin;
                        float topMargin;
                        if (EditorActivity.this.touchMode == 1) {
                            // drag with one finger
                            this.newX = event.getRawX();
                            this.newY = event.getRawY();
                            leftMargin = (int) (this.newX - this.dX);
                            this.params.leftMargin = leftMargin;
                            topMargin = this.newY - this.dY;
                        } else {
                            // Moves in the idle state, or with other than two pointers during a
                            // pinch, are taken but do nothing.
                            if (EditorActivity.this.touchMode != 2 || event.getPointerCount() != 2) {
                                return true;
                            }
                            // pinch: rotate and scale with two fingers
                            EditorActivity.this.currentPinchAngle = EditorActivity.this.getPinchAngle(event);
                            // The turn is the change in finger angle since the second finger went
                            // down; from 10 to 40 degrees it is 30.
                            this.rotation = EditorActivity.this.currentPinchAngle - EditorActivity.this.initialPinchAngle;
                            this.newX = event.getRawX();
                            this.newY = event.getRawY();
                            float pinchDistance = EditorActivity.this.getPinchDistance(event);
                            // Distances of 10 px or less are skipped. The ratio to the starting
                            // distance is multiplied by the current scaleX, and results of 0.6 or
                            // below are rejected. For example, fingers spreading from 100 px to
                            // 120 px at scale 1.0 give 1.2. The parent hands this view its events
                            // in the view's own scaled and turned frame, so fingers that hold still
                            // keep that scale, and the angle below stays as it is.
                            if (pinchDistance > 10.0f) {
                                float scaleFactor = (pinchDistance / EditorActivity.this.initialPinchDistance) * view.getScaleX();
                                if (scaleFactor > 0.6d) {
                                    EditorActivity.this.pinchScale = scaleFactor;
                                    view.setScaleX(scaleFactor);
                                    view.setScaleY(scaleFactor);
                                }
                            }

                            // A zero-length animation adds the turn to the view's current rotation
                            // at once.
                            view.animate().rotationBy(this.rotation).setDuration(0).setInterpolator(new LinearInterpolator()).start();
                            this.newX = event.getRawX();
                            this.newY = event.getRawY();
                            // During a pinch the margins also gain pinchScale as pixels: at a
                            // scale of 1.2 the sum goes up by 1.2 and the int cast keeps 1 of it
                            // for the left margin.
                            leftMargin = (int) ((this.newX - this.dX) + EditorActivity.this.pinchScale);
                            this.params.leftMargin = leftMargin;
                            topMargin = (this.newY - this.dY) + EditorActivity.this.pinchScale;
                        }

                        // Right and bottom margins are set well past the view: a 400 px box at
                        // left 70 gets a right margin of 2070, and at top 90 a bottom margin of
                        // 4090.
                        int top = this.params.topMargin = (int) topMargin;
                        this.params.rightMargin = 0;
                        this.params.bottomMargin = 0;
                        this.params.rightMargin = leftMargin + (this.params.width * 5);
                        this.params.bottomMargin = top + (this.params.height * 10);
                        view.setLayoutParams(this.params);
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Pinch mode starts only when the second finger lands more than 10 px from
                        // the first; the starting distance and angle are kept as the baseline.
                        EditorActivity.this.initialPinchDistance = EditorActivity.this.getPinchDistance(event);
                        if (EditorActivity.this.initialPinchDistance > 10.0f) {
                            EditorActivity.this.touchMode = 2;
                        }
                        EditorActivity.this.initialPinchAngle = EditorActivity.this.getPinchAngle(event);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting any finger ends the gesture; with one finger left, moves do
                        // nothing until a new ACTION_DOWN.
                        EditorActivity.this.touchMode = 0;
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        this.stickerList = findViewById(R.id.sticker_list);
        // Stickers appear as a fixed-size grid of three columns; stickerViews is created right
        // after the adapter.
        this.stickerList.setHasFixedSize(true);
        this.stickerList.setLayoutManager(new GridLayoutManager(this, 3));
        setupStickerAdapter();
        this.stickerViews = new ArrayList<>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button behaves exactly like the system Back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onPause() {
        if (this.textFullLayout.getVisibility() == View.VISIBLE && this.textViewPager.getCurrentItem() == 0) {
            TextFragment.hideKeyboard(this.inputMethodManager, this.addTxtEditText);
        }
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        switch (seekBar.getId()) {
            case R.id.angleSeekbar:
                this.angleProgress = progress;
                // The angle turns the photo views on each step and updates the label.
                applyAngle(this.angleProgress);
                return;
            case R.id.blurSeekbar:
                // The blur input is a copy of backImage's drawing cache, which is whatever is on
                // screen now, not originalBitmap. The copy keeps a running task's input from being
                // redrawn by the next change.
                blurProgress = progress;
                backImage.buildDrawingCache();
                cachedBlurBitmap = backImage.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                applyBlur(blurProgress, cachedBlurBitmap);
                return;
            case R.id.contrastSeekbar:
                this.adjustProgress = progress;
                applyContrast(this.adjustProgress);
                return;
            case R.id.fadeSeekbar:
                this.adjustProgress = progress;
                applyFade(this.adjustProgress);
                return;
            case R.id.lightnessSeekbar:
                this.adjustProgress = progress;
                applyLightness(this.adjustProgress);
                return;
            case R.id.saturationSeekbar:
                this.adjustProgress = progress;
                applySaturation(this.adjustProgress);
                return;
            case R.id.warmthSeekbar:
                this.adjustProgress = progress;
                applyWarmth(this.adjustProgress);
                return;
            case R.id.zoomSeekbar:
                // Zoom stores the percentage so saveTransform can commit it as zoomValue.
                zoomProgress = progress;
                applyZoom(zoomProgress);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        if (this.textFullLayout.getVisibility() == View.VISIBLE && this.textViewPager.getCurrentItem() == 0) {
            TextFragment.showKeyboard(this.inputMethodManager, this.addTxtEditText);
        }
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Selects the blurred photo as the background and shows it; saveBackground commits the choice
     * through blurMode.
     */
    public void originalBlurImage(View v) {
        this.blurMode = 1;
        applyBlurPreview();
    }

    /**
     * Twenty-two sticker drawables, in grid order; onStickerClick picks from them by index.
     */
    public void setupStickerPicker() {
        this.stickerIds = new ArrayList<>();
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg01));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg02));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg03));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg04));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg05));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg06));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg07));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg08));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg09));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg10));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg11));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg12));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg13));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg14));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg15));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg16));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg17));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg18));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg19));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg20));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg21));
        this.stickerIds.add(Integer.valueOf(R.drawable.stikerg22));
    }

    /**
     * Reads the strength from the percentage label set by applyBlur and blurs originalBitmap on
     * the UI thread; 0 shows originalBitmap unblurred.
     */
    public void applyBlurPreview() {
        this.backImage.setVisibility(View.VISIBLE);
        int blurPercentage = Integer.parseInt(this.txtBlurPercentage.getText().toString());
        if (blurPercentage == 0) {
            this.backImage.setImageBitmap(this.originalBitmap);
        } else {
            this.backImage.setImageBitmap(BitmapUtils.blur(this.originalBitmap, 1.0f, blurPercentage));
        }
        this.backImage.invalidate();
    }

    /**
     * Empties the image and shows the drawable as the view background, so the blur picture no
     * longer hides it.
     */
    public void showBackgroundResource(int resId) {
        this.backImage.setVisibility(View.VISIBLE);
        this.backImage.invalidate();
        this.backImage.setImageBitmap(null);
        this.backImage.setBackgroundResource(resId);
    }

    /**
     * Adds a quarter turn to all three views from backImage's current rotation; a view at 270 goes
     * to 360, as the value is not wrapped.
     */
    public void rotationBtn(View v) {
        int selectedColor = Constants.selectedColorRes;
        int unselectedColor = Constants.unselectedColorRes;
        setTransformColors(unselectedColor, selectedColor, unselectedColor, unselectedColor);
        int rotation = (int) backImage.getRotation();
        setRotation((rotation + 90));
        if (savedRotateMode == 0) {
            savedRotateMode = 1;
        }
        transformMode = 1;
        angleTxtSeekbar.setVisibility(View.GONE);
        zoomTxtSeekbar.setVisibility(View.GONE);
        txtRotate.setVisibility(View.VISIBLE);
        zoomSeekbar.setVisibility(View.GONE);
        angleSeekbar.setVisibility(View.GONE);
    }

    public void saturationBtn(View v) {
        setAdjustColors(Constants.unselectedColorRes, Constants.unselectedColorRes, Constants.unselectedColorRes, Constants.selectedColorRes, Constants.unselectedColorRes);
        this.editMode = 4;
        setAdjustVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
    }

    /**
     * Save button of the open panel: it commits that panel's working values and slides the menu
     * away. Blur mode commits the blur strength.
     */
    public void saveLayout(View view) {
        int i = this.currentMode;
        if (i != 1) {
            if (i == 2) {
                saveFilterState();
            } else if (i == 3) {
                saveAdjustment();
            } else if (i == 8) {
                saveBackground();
            } else if (i == 9) {
                saveTransform();
            }
        } else {
            saveBlurProgress();
        }
        this.topMenu.startAnimation(this.slideDownAnim);
        this.topMenu.setVisibility(View.GONE);
    }

    public void selectblurImage(View v) {
        openBlurImagePicker();
    }

    /**
     * Commits the last moved value for the tool picked now, then applies it and moves that tool's
     * bar to it.
     */
    public void saveAdjustment() {
        this.adjustSavedValue = this.adjustProgress;
        this.adjustMode = this.editMode;
        int i = this.adjustMode;
        if (i == 1) {
            applyLightness(this.adjustSavedValue);
            this.lightnessSeekbar.setProgress(this.adjustSavedValue);
        } else if (i == 2) {
            applyContrast(this.adjustSavedValue);
            this.contrastSeekbar.setProgress(this.adjustSavedValue);
        } else if (i == 3) {
            applyWarmth(this.adjustSavedValue);
            this.warmthSeekbar.setProgress(this.adjustSavedValue);
        } else if (i == 4) {
            applySaturation(this.adjustSavedValue);
            this.saturationSeekbar.setProgress(this.adjustSavedValue);
        } else if (i == 5) {
            applyFade(this.adjustSavedValue);
            this.fadeSeekbar.setProgress(this.adjustSavedValue);
        }
    }

    public void warmthBtn(View v) {
        setAdjustColors(Constants.unselectedColorRes, Constants.unselectedColorRes, Constants.selectedColorRes, Constants.unselectedColorRes, Constants.unselectedColorRes);
        this.editMode = 3;
        setAdjustVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    /**
     * Commits the choice between blurred photo and drawable, then shows it.
     */
    public void saveBackground() {
        this.saveMode = this.blurMode;
        this.savedBgResId = this.selectedBgResId;
        if (this.blurMode == 1) {
            applyBlurPreview();
        } else if (this.blurMode == 2) {
            showBackgroundResource(this.savedBgResId);
        }
    }

    /**
     * Commits a new blur strength only when it differs from the last committed one, blurring
     * blurredBitmap again and moving the bar to match. Nothing happens before any blur has been
     * made.
     */
    public void saveBlurProgress() {
        if (this.blurredBitmap != null) {
            this.backImage.buildDrawingCache();
            this.cachedBlurBitmap = this.backImage.getDrawingCache();
            this.cachedBlurBitmap = this.blurredBitmap;
            if (this.blurValue != this.blurProgress) {
                this.blurValue = this.blurProgress;
                applyBlur(this.blurValue, this.cachedBlurBitmap);
                this.blurSeekbar.setProgress(this.blurValue);
            }
        }
    }

    /**
     * Commits the current filter index, highlights it in the list and applies it again.
     */
    public void saveFilterState() {
        this.filterSavedIndex = this.filterIndex;
        this.filterAdapter.setSelectedPosition(this.filterSavedIndex);
        onFilterClick(this.filterIndex);
    }

    /**
     * Shows only the zoom bar and its label; it leaves transformMode unchanged.
     */
    public void zoomBtn(View v) {
        setTransformColors(Constants.unselectedColorRes, Constants.unselectedColorRes, Constants.unselectedColorRes, Constants.selectedColorRes);
        this.angleTxtSeekbar.setVisibility(View.GONE);
        this.zoomTxtSeekbar.setVisibility(View.VISIBLE);
        this.txtRotate.setVisibility(View.GONE);
        this.zoomSeekbar.setVisibility(View.VISIBLE);
        this.angleSeekbar.setVisibility(View.GONE);
    }

    class ItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
        /**
         * Shows the tapped thumbnail's drawable as the background and sets blurMode to 2, so
         * saving the background panel keeps the drawable; errors are printed and the tap ignored.
         */
        @Override
        public void onItemClick(View view, int position) {
            try {
                selectedBgResId = thumbnailIds.get(position);
                blurMode = 2;
                showBackgroundResource(thumbnailIds.get(position));
                thumbnailAdapter.setSelectedPosition(position);
                controlAdapter.notifyDataSetChanged();
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    class SaveClickListener implements View.OnClickListener {
        /**
         * Ends sticker editing, locks stickerView so it draws without edit handles, renders
         * captureLayout from its drawing cache, writes the scaled bitmap and opens the share
         * screen.
         */
        @Override
        public void onClick(View v) {
            stickerEditListener.onStopEdit();

            if (!stickerView.isLocked()) {
                stickerView.setLocked(true);
            }

            captureLayout.setDrawingCacheEnabled(true);
            Bitmap originalBitmap = captureLayout.getDrawingCache();
            Bitmap resizedBitmap;
            float aspectRatio = (float) originalBitmap.getWidth() / (float) originalBitmap.getHeight();
            int width;
            int height;

            // scale the capture up to at least 1000 px on its shorter side
            if (originalBitmap.getWidth() >= 1000) {
                width = originalBitmap.getWidth();
                height = originalBitmap.getHeight();
            } else {
                // When the width is under 1000 px, the scale is set by the orientation: a 600 by
                // 800 capture becomes 750 by 1000, and a 720 by 720 capture becomes 1000 by 1000.
                if (originalBitmap.getWidth() < originalBitmap.getHeight()) {
                    width = Math.round(aspectRatio * 1000.0f);
                    height = 1000;
                } else {
                    width = 1000;
                    height = Math.round(1000.0f / aspectRatio);
                }
            }

            Matrix matrix = new Matrix();
            // The scale factors are the target sizes over the source sizes, and createBitmap
            // applies them with filtering.
            matrix.postScale((float) width / originalBitmap.getWidth(), (float) height / originalBitmap.getHeight());
            resizedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

            // The path returned by BitmapUtils.saveBitmap is passed to ShareActivity as
            // "storePath".
            savedPath = BitmapUtils.saveBitmap(context, resizedBitmap,
                    getResources().getString(R.string.save_image_name_2));

            Intent intent = new Intent(context, ShareActivity.class);
            intent.putExtra("storePath", savedPath);
            startActivity(intent);
            // The activity finishes after starting ShareActivity; the unlock below still runs,
            // since finish only schedules teardown.
            finish();

            if (stickerView.isLocked()) {
                stickerView.setLocked(false);
            }
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    class ExitClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Makes captureLayout a square as wide as topLayer's shorter side. The listener removes
         * itself first, so it runs once.
         */
        @Override
        public void onGlobalLayout() {
            int side;
            EditorActivity.this.topLayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            // The sizes go to dp using the system density and then back to px below: a 1080 by
            // 1500 px layer at density 3 is 360 by 500 dp, which gives a 1080 px square.
            int width = (int) (EditorActivity.this.topLayer.getMeasuredWidth() / Resources.getSystem().getDisplayMetrics().density);
            int height = (int) (EditorActivity.this.topLayer.getMeasuredHeight() / Resources.getSystem().getDisplayMetrics().density);
            // square capture area sized to the smaller side
            if (width < height) {
                side = width;
            } else {
                side = height;
            }
            EditorActivity.this.captureLayout.setLayoutParams(new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, side, EditorActivity.this.context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, side, EditorActivity.this.context.getResources().getDisplayMetrics())));
        }
    }
}
