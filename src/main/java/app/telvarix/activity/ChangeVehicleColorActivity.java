/*
 * Lets the user pick a car color on a seek bar while a tinted car preview follows each move. The
 * seek position selects a palette entry, setPreviewColor repaints the car drawable with it, and
 * setPreferences stores both the color and the position in SessionManager before opening
 * BoltMainActivity. onCreate restores the stored position so the bar and preview start at the last
 * saved choice.
 */
package app.telvarix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.telvarix.CommonMethods;
import app.telvarix.R;
import app.telvarix.managers.SessionManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangeVehicleColorActivity extends Activity {

    @BindView(R.id.colorSeekBar)
    SeekBar colorSeekBar;
    @BindView(R.id.vehiclePreview)
    ImageView vehiclePreview;
    /**
     * Palette of 21 entries chosen by progress / 10, so any progress above 209 would index past
     * the end; the seek bar's maximum must stay within that range.
     */
    String[] colorarray = {
            "#FF0FAF84", "#FF9B06C0", "#FF8400CB", "#FF6E00D4", "#FF5C00DC",
            "#FF4400E6", "#FF3421E5", "#FF2E4CE1",
            "#FF2E7EDB", "#FF2FACD5", "#FF2CC4C3", "#FF22D789",
            "#FF1DE658", "#FF1AF42D", "#FF29EB22", "#FF68DC17", "#FFAACC0D",
            "#FFDFC006",
            "#FFFAAB06","#FFFA9110","#FFFA741D"
    };
    List<String> colorList = new ArrayList<>();
    /**
     * colorCode stays 0 until onProgressChanged runs, and setPreviewColor treats 0 as "use the
     * base color".
     */
    private int colorCode, transparentcolorCode;
    private Context context;
    private SessionManager sessionManager;
    private int seekBarPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_color);
        ButterKnife.bind(this);
        context = getApplicationContext();
        sessionManager = SessionManager.getInstance(context);

        // Shows the saved color at start; if none was saved and the stored value is 0, the car
        // keeps the base color.
        setPreviewColor(Color.parseColor("#FF0FAF84"), sessionManager.getOnlineVehicleColorCode());

        Collections.addAll(colorList, colorarray);
        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 1 to 9 would give index 0 under progress / 10, so it is sent to the
                // second entry instead; progress 0 keeps the first entry, 5 gives the second and
                // 37 gives index 3.
                if(progress>0&&progress<=9)
                    colorCode = Color.parseColor("#FF9B06C0");
                else colorCode = Color.parseColor(colorList.get(progress / 10));
                seekBarPosition=progress;
                setPreviewColor(Color.parseColor("#FF0FAF84"), colorCode);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Restored after the listener is attached, so onProgressChanged sets colorCode and
        // seekBarPosition to the saved choice.
        colorSeekBar.setProgress(sessionManager.getColorSeekBarPosition());
    }

    /**
     * Draws the car drawable into a new bitmap on every call and replaces the pixels of the base
     * color with updateColor, or with parsedcolor when updateColor is 0.
     */
    private void setPreviewColor(int parsedcolor, int updateColor) {
        Drawable myDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_car);
        Bitmap anImage;
        if (updateColor == 0)
            anImage = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(myDrawable), Color.parseColor("#FF0FAF84"), parsedcolor);
        else
            anImage = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(myDrawable), Color.parseColor("#FF0FAF84"), updateColor);
        vehiclePreview.setImageBitmap(anImage);
    }

    /**
     * Saves whatever the listener last set; setProgress fires onProgressChanged only when the
     * value actually changes, so if the listener never ran, 0 is saved for both values and later
     * shows as the base color.
     */
    @OnClick(R.id.setPreferences)
    public void setPreferences() {
        sessionManager.saveOnlineVehicleColorCode(colorCode);
        sessionManager.saveColorSeekBarPosition(seekBarPosition);
        // Opens the main screen without finishing this activity, so it stays on the back stack.
        startActivity(new Intent(this, BoltMainActivity.class));
    }
}
