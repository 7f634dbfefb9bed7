package app.telvarix.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;

import app.telvarix.R;
import app.telvarix.managers.SessionManager;
import app.telvarix.retrofit.RetrofitGenerator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the image saved with SessionManager.saveSelectedImageString full screen. From the main
 * screen that is a promotion image path on the media host; from elsewhere it is a full URL.
 */
public class BoltFullScreenImageActivity extends AppCompatActivity {

    @BindView(R.id.img_fullScreenImage)
    AppCompatImageView img_fullScreenImage;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_full_screen_image);
        ButterKnife.bind(this);

        String image = SessionManager.getInstance(this).getSelectedImageString();
        String url;
        if (getIntent().getBooleanExtra("isMainActivity", false)) {
            url = RetrofitGenerator.resolveUrl("https://media.fleet.example/") + image;
        } else {
            url = image;
        }
        Glide.with(this)
                .load(url)
                .into(img_fullScreenImage);
    }

    @OnClick(R.id.img_closeFullScreenImage)
    void onClickClose() {
        finish();
    }
}
