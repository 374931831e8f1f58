/*
 * Full-screen promotion ad built from the Serializable "promo" extra. On creation it writes 10 to
 * the ad counter and loads the promotion's ad photo. Tapping the container or the close icon only
 * finishes. Tapping the photo writes 5 to the counter, forwards the promotion and its id to
 * PromotionDetailsActivity, and finishes.
 */
package pl.norletro.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.base.OrientationActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.model.Promotion;
import pl.norletro.mobile.utils.ImageLoaderHelper;

public class AdActivity extends OrientationActivity {

    private ImageView promoImage;
    private ImageView closeImage;
    private View background;
    private SharedUserData userData;
    private Promotion promotion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userData = SharedUserData.getInstance(this);

        // do not display ad once next startups
        userData.saveAdCounter(10);

        Bundle bundle = getIntent().getExtras();
        // getExtras() returns null when no extras were sent, so starting this screen without
        // "promo" fails here or at the first use of promotion.
        promotion = (Promotion) bundle.getSerializable("promo");

        setContentView(R.layout.activity_ad);

        findViewById(R.id.activity_ad__container).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        background = findViewById(R.id.activity_ad__container);
        background.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        promoImage = (ImageView) findViewById(R.id.activity_ad__image);
        promoImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // do not display ad in next runs
                userData.saveAdCounter(5);

                Bundle bundle = new Bundle();
                // The id and the object both travel on, and PromotionDetailsActivity copies both
                // extras into its fragment's arguments.
                bundle.putLong("promoId", promotion.getPromotionId());
                bundle.putSerializable("promo", promotion);
                Intent intent = new Intent(AdActivity.this, PromotionDetailsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
        closeImage = (ImageView) findViewById(R.id.activity_ad__image_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // The photo is chosen by market and language. The market code is lowercased first, and the
        // language code is passed unchanged.
        ImageLoaderHelper
                .getImageLoaderInstance(this)
                .displayImage(
                        promotion.getAdPhoto(userData.getMarketOther().getMarketCode().toLowerCase(), userData.getLanguage().getLanguageCode()),
                        promoImage);
    }

}
