/*
 * Backs a list of promotion rows, each with a title, a subtitle, purchase-period text and a banner
 * image fetched by the shared image loader. The constructor configures and initialises the loader
 * singleton with a disk cache. It also reads the user's language and market codes once; these go
 * into every image URL and choose the date format. getView rebuilds a row from the promotion at
 * its position and sets or clears every field, so a recycled row never keeps the previous
 * promotion's content.
 */
package pl.norletro.mobile.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

import pl.norletro.mobile.R;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.model.Promotion;
import pl.norletro.mobile.model.PromotionPurchasePeriod;
import pl.norletro.mobile.rest.ServiceConst;
import pl.norletro.mobile.utils.DateFormats;
import pl.norletro.mobile.utils.ImageLoaderAuth;
import pl.norletro.mobile.utils.ImageLoaderHelper;
import pl.norletro.mobile.utils.TabletHelper;

public class PromotionAdapter extends BaseAdapter {

	/**
	 * This path is resolved inside the app's own cache directory by
	 * StorageUtils.getOwnCacheDirectory.
	 */
	private static final String CACHE_DIR = "UniversalImageLoader/LOTCache";

	private ArrayList<Promotion> elements = null;
	private Context context = null;
	private ImageLoader imageLoader = null;

	private String market = null;
	private String language = null;

	private SharedUserData userData = null;

	/**
	 * Chooses which displayImage branch getView takes. It is false until setRoundImageCorners is
	 * called.
	 */
	private boolean roundImageCorners;

	public PromotionAdapter(Context context) {
		this.context = context;
		elements = new ArrayList<Promotion>();
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, CACHE_DIR);
		// Images are cached on disk without a size limit and stored scaled to at most 480x800 as
		// JPEG at quality 75. The memory cache uses the same bounds. Ten threads download, and
		// LIFO order serves the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).imageDownloader(new ImageLoaderAuth())
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75)
				.memoryCacheExtraOptions(480, 800).threadPoolSize(10)
				.defaultDisplayImageOptions(ImageLoaderHelper.getDisplayImageOptions())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		userData = SharedUserData.getInstance(context);

		// Both codes are lowercased for the URL path. The stored language and market must already
		// be set, or these calls fail on null.
		language = userData.getLanguage().getLanguageCode().toLowerCase();
		market = userData.getMarketOther().getMarketCode().toLowerCase();
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Promotion getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Promotion promo = elements.get(position);
		PromoHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_promotion, null);

			holder = new PromoHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_promotion__title);
			holder.date = (TextView) convertView.findViewById(R.id.item_promotion__date);
			holder.subtitle = (TextView) convertView.findViewById(R.id.item_promotion__subtitle);
			holder.photo = (ImageView) convertView.findViewById(R.id.item_promotion__photo);

			convertView.setTag(holder);
		}
		holder = (PromoHolder) convertView.getTag();

		holder.photo.setVisibility(View.VISIBLE);

		String imageName;
		// Tablets request the larger tablet artwork; all other devices get the phone version.
		if (TabletHelper.isTablet(context)) {
			imageName = "app-tablet.jpg";
		} else {
			imageName = "app-phone.jpg";
		}
		// Example: on a phone with market "PL" and language "EN", this yields PROMOTIONS_URL +
		// resourcePath + "/pl/en/app-phone.jpg".
		String url = ServiceConst.PROMOTIONS_URL + promo.getResourcePath() + "/" + market + "/" + language + "/" + imageName;

		holder.photo.setTag(url);

		if (promo.isImageAvailable()) {
			holder.photo.setVisibility(View.VISIBLE);
			if (roundImageCorners) {
				imageLoader.displayImage(url, holder.photo, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			} else {
				imageLoader.displayImage(url, holder.photo, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		} else {
			// GONE also frees the image's space, so rows without an image collapse to text only.
			holder.photo.setVisibility(View.GONE);
		}

		if (promo.getPromotionBasicDescription() != null) {
			holder.title.setText(promo.getPromotionBasicDescription().getTitle());
			holder.subtitle.setText(promo.getPromotionBasicDescription().getSubtitle());
		} else {
			// Cleared because a recycled row still holds the previous promotion's texts.
			holder.title.setText("");
			holder.subtitle.setText("");
		}

		// Cleared first because a recycled row still holds the previous promotion's dates.
		holder.date.setText("");
		if (promo.getPromotionPurchasePeriod() != null) {
			holder.date.setVisibility(View.VISIBLE);
			int i = 0;
			for (PromotionPurchasePeriod purchasePeriod : promo.getPromotionPurchasePeriod()) {
				// Only the first period starts the text with the valid_in label; later periods
				// only append. With two periods the text reads valid_in, sell_from from1 sell_to
				// to1, sell_from from2 sell_to to2, joined by spaces. An empty list leaves the
				// text empty but visible.
				if (i == 0) {
					holder.date.setText(context.getString(R.string.item_promotion__valid_in));
				}
				// Each date uses the market-specific slash format, so the same date can render
				// differently per market.
				holder.date.setText(holder.date.getText().toString() + " " + context.getString(R.string.item_promotion__sell_from)
						+ " " + DateFormats.getSlashDateFormat(market).format(purchasePeriod.getFrom()) + " "
						+ context.getString(R.string.item_promotion__sell_to) + " "
						+ DateFormats.getSlashDateFormat(market).format(purchasePeriod.getTo()));
				i++;
			}
		} else {
			holder.date.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void addAll(ArrayList<Promotion> elements) {
		// A null list is ignored, and the view is not notified in that case.
		if (elements != null) {
			this.elements.addAll(elements);
			notifyDataSetChanged();
		}
	}

	public void add(Promotion element) {
		// Does not notify the view; the new item appears after the next notifying call.
		this.elements.add(element);
	}

	public void removeAll() {
		this.elements.clear();
		notifyDataSetChanged();
	}

	public void setRoundImageCorners(boolean roundImageCorners) {
		this.roundImageCorners = roundImageCorners;
	}

	static class PromoHolder {
		TextView title;
		TextView subtitle;
		TextView date;
		ImageView photo;
	}

}
