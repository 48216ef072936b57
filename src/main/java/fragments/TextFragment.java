/*
 * Builds the text panel's pages, each wiring its widgets to write the public statics and
 * immediately restyle the host activity's EditText. The adjust page reads those statics back to
 * restore its seek bars and switch, so choices survive a page being rebuilt. Because the state is
 * static, every TextFragment instance and the activity share one set of values, and nothing in
 * this class resets them.
 */
package fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import one.way.girlfrndphotoeditor.R;

/**
 * One page of the editor's text panel, told by FragmentPagerItem.getPosition: 0 keyboard, 1 font
 * style, 2 text colour, 3 opacity, shadow and background. Each choice applies at once to the
 * activity's addTxtEditText and is kept in the statics EditorActivity reads when it makes or
 * updates a text sticker.
 */
public class TextFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    /** Null until a font is chosen. */
    public static Typeface typeface;
    /**
     * Stays black until a colour swatch on page 2 is tapped.
     */
    public static int textColor = Color.BLACK;
    /** 0 once a text colour is chosen. */
    public static int textColorType = 1;
    /** Percent. */
    public static int textOpacity = 100;
    /** Percent. */
    public static int backgroundOpacity = 100;
    /**
     * Set by the switch on page 3, and forced on by chooseBackground.
     */
    public static boolean backgroundEnabled;
    /** 0: backgroundValue is a colour; 1: it is a drawable id, tiled behind the text. */
    public static int backgroundType;
    /**
     * Read as a colour or a drawable id according to backgroundType; the default is white with
     * type 0.
     */
    public static int backgroundValue = Color.WHITE;
    /**
     * 0 means no shadow; the shadow seek bar stores whole values here.
     */
    public static float shadowRadius;
    /**
     * The offsets and shadowColor are never changed here; they are passed to setShadowLayer with
     * each new radius.
     */
    public static float shadowDx = 2f;
    public static float shadowDy = 2f;
    public static int shadowColor = Color.DKGRAY;

    /**
     * Parallel to FONTS: name i labels font i, so both arrays must keep the same length and order.
     */
    static final String[] FONT_NAMES = {"Default", "Bold", "Sans serif", "Serif", "Monospace", "Italic", "Bold italic", "Serif italic"};
    static final Typeface[] FONTS = {Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SANS_SERIF, Typeface.SERIF,
            Typeface.MONOSPACE, Typeface.create(Typeface.DEFAULT, Typeface.ITALIC),
            Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC), Typeface.create(Typeface.SERIF, Typeface.ITALIC)};
    /**
     * The same swatch colours serve both the text colour row and the background colour row.
     */
    static final int[] COLORS = {Color.BLACK, Color.WHITE, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047,
            0xFF1E88E5, 0xFF8E24AA, 0xFFD81B60, 0xFF6D4C41, 0xFF757575};
    static final int[] PATTERNS = {R.drawable.pattern_dots, R.drawable.pattern_stripes, R.drawable.pattern_checks};

    /**
     * The host activity's addTxtEditText, looked up again on each onCreateView.
     */
    private EditText editText;
    /**
     * Only assigned when page 3 is built; chooseBackground relies on it.
     */
    private SwitchCompat backgroundSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        editText = getActivity().findViewById(R.id.addTxtEditText);
        // Any position other than 0, 1 or 2 falls to the default and builds page 3.
        switch (FragmentPagerItem.getPosition(getArguments())) {
            case 0: {
                View page = inflater.inflate(R.layout.fragment_text_keyboard, container, false);
                // A tap anywhere on page 0 refocuses the text field and asks for the keyboard.
                page.setOnClickListener(v -> showKeyboard(imm(), editText));
                return page;
            }
            case 1: {
                ListView list = (ListView) inflater.inflate(R.layout.fragment_text_fonts, container, false);
                // The activated row layout can show which font is checked; getView renders each
                // name in its own typeface.
                list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_activated_1, FONT_NAMES) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView row = (TextView) super.getView(position, convertView, parent);
                        row.setTypeface(FONTS[position]);
                        return row;
                    }
                });
                list.setOnItemClickListener((parent, view, position, id) -> {
                    typeface = FONTS[position];
                    editText.setTypeface(typeface);
                });
                return list;
            }
            case 2: {
                View page = inflater.inflate(R.layout.fragment_text_colors, container, false);
                LinearLayout row = page.findViewById(R.id.textColorRow);
                // Each lambda captures its own loop colour, so every swatch applies its own value.
                for (int color : COLORS) {
                    addSwatch(row, v -> {
                        textColor = color;
                        textColorType = 0;
                        editText.setTextColor(color);
                    }).setBackgroundColor(color);
                }
                return page;
            }
            default:
                return adjustPage(inflater, container);
        }
    }

    /**
     * Page 3. A background colour or pattern also turns the background switch on.
     */
    private View adjustPage(LayoutInflater inflater, ViewGroup container) {
        View page = inflater.inflate(R.layout.fragment_text_adjust, container, false);
        int[] seekIds = {R.id.textOpacitySeek, R.id.shadowSeek, R.id.backgroundOpacitySeek};
        // shadowRadius is cast to int, which keeps its value since only whole progress values are
        // ever stored.
        int[] values = {textOpacity, (int) shadowRadius, backgroundOpacity};
        for (int i = 0; i < seekIds.length; i++) {
            SeekBar seekBar = page.findViewById(seekIds[i]);
            // Progress is restored before the listener is attached, so restoring does not restyle
            // the EditText.
            seekBar.setProgress(values[i]);
            seekBar.setOnSeekBarChangeListener(this);
        }
        backgroundSwitch = page.findViewById(R.id.backgroundSwitch);
        backgroundSwitch.setChecked(backgroundEnabled);
        // The switch only records the flag; it does not change the EditText itself.
        backgroundSwitch.setOnCheckedChangeListener((button, checked) -> backgroundEnabled = checked);
        LinearLayout colorRow = page.findViewById(R.id.backgroundColorRow);
        for (int color : COLORS) {
            addSwatch(colorRow, v -> chooseBackground(0, color)).setBackgroundColor(color);
        }
        LinearLayout patternRow = page.findViewById(R.id.backgroundPatternRow);
        for (int pattern : PATTERNS) {
            addSwatch(patternRow, v -> chooseBackground(1, pattern)).setBackgroundResource(pattern);
        }
        return page;
    }

    private void chooseBackground(int type, int value) {
        backgroundType = type;
        backgroundValue = value;
        // If the switch was off, this fires the checked listener, which sets backgroundEnabled to
        // true.
        backgroundSwitch.setChecked(true);
    }

    /**
     * Adds a 36dp square to the row that runs the listener when clicked.
     */
    private View addSwatch(LinearLayout row, View.OnClickListener listener) {
        View swatch = new View(getContext());
        // 36dp in pixels, e.g. density 2 gives 72px with a 12px margin on each side.
        int size = Math.round(36 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 6, size / 6, size / 6, size / 6);
        row.addView(swatch, params);
        swatch.setOnClickListener(listener);
        return swatch;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        // Seek bars are told apart by id; any id other than text opacity or shadow counts as
        // background opacity.
        if (id == R.id.textOpacitySeek) {
            textOpacity = progress;
            // Percent to alpha 0–255, e.g. 50 gives round(127.5) = 128.
            editText.getPaint().setAlpha(Math.round(progress / 100f * 255f));
            // Changing the paint's alpha does not redraw the view, so it is invalidated here.
            editText.invalidate();
        } else if (id == R.id.shadowSeek) {
            shadowRadius = progress;
            editText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        } else {
            // Only stored; nothing here redraws the text for this value.
            backgroundOpacity = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private InputMethodManager imm() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboard(InputMethodManager inputMethodManager, EditText editText) {
        // Focus comes first because showSoftInput targets the view that has focus.
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(InputMethodManager inputMethodManager, EditText editText) {
        // Flags 0 hide the keyboard whether it was shown explicitly or implicitly.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Focuses the EditText and shows the keyboard on the next loop, once the panel that holds it
     * has been shown.
     */
    public static void requestKeyboard(EditText editText, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        editText.post(() -> showKeyboard(inputMethodManager, editText));
    }
}
