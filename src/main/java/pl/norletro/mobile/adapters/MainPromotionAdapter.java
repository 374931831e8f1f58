/*
 * Lists promotions as item_promo_main rows, each with an optional remote image, a title, a summary
 * and a button that opens PromotionDetailsActivity for that promotion. The constructor reads the
 * user's language and market codes once, in lowercase. getView passes both codes to each promotion
 * to build its photo URL, which the shared ImageLoader loads into the row. A failed load marks the
 * promotion as having no image, so later binds hide the photo without trying again.
 */
package pl.norletro.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.PromotionDetailsActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.model.Promotion;
import pl.norletro.mobile.utils.ImageLoaderHelper;

public class MainPromotionAdapter extends BaseAdapter {

	private ArrayList<Promotion> elements = null;
	private Context context = null;
	private ImageLoader imageLoader = null;
	private String market = null;
	private String language = null;
	private SharedUserData userData = null;

	public MainPromotionAdapter(Context context) {
		this.context = context;
		elements = new ArrayList<Promotion>();
		imageLoader = ImageLoaderHelper.getImageLoaderInstance(context);
		userData = SharedUserData.getInstance(context);
		// Either code stays null when SharedUserData has no language or market, and getPhotoUrl
		// then receives null for it.
		if (userData.getLanguage() != null) {
			language = userData.getLanguage().getLanguageCode().toLowerCase();
		}
		if (userData.getMarketOther() != null) {
			market = userData.getMarketOther().getMarketCode().toLowerCase();
		}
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
		final Promotion promotion = elements.get(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_promo_main, null);
			PromoHolder holder = new PromoHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_promo_main__title);
			holder.photo = (ImageView) convertView.findViewById(R.id.item_promo_main__image);
			holder.text = (TextView) convertView.findViewById(R.id.item_promo_main__text);
			holder.moreButton = (LinearLayout) convertView.findViewById(R.id.item_promo_main__more_button);
			convertView.setTag(holder);
		}
		PromoHolder holder = (PromoHolder) convertView.getTag();
		holder.photo.setVisibility(View.VISIBLE);
		final String photoUrl = promotion.getPhotoUrl(market, language);
		// Tagging the ImageView with its URL lets the failure callback tell whether this view
		// still shows this promotion.
		holder.photo.setTag(photoUrl);
		if (promotion.isImageAvailable()) {
			holder.photo.setVisibility(View.VISIBLE);
			imageLoader.displayImage(photoUrl, holder.photo, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A recycled row may have been rebound to another promotion before the load
					// failed. Only when the tag still equals the failed URL is this promotion's
					// flag cleared and the view hidden.
					if(view.getTag().equals(imageUri)){
						promotion.setImageAvailable(false);
						view.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});

		} else {
			holder.photo.setVisibility(View.GONE);
		}
		if (promotion.getPromotionBasicDescription() != null) {
			holder.title.setText(promotion.getPromotionBasicDescription().getTitle());
			holder.text.setText(promotion.getPromotionBasicDescription().getSummary());
		} else {
			// Cleared because a reused row still holds the previous promotion's texts.
			holder.title.setText("");
			holder.text.setText("");
		}
		// Rebuilt on each bind so the button opens the promotion now shown in the row, passing its
		// id under the key promoId.
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putLong("promoId", promotion.getPromotionId());
				Intent i = new Intent(context, PromotionDetailsActivity.class);
				i.putExtras(b);
				context.startActivity(i);
			}
		});
		return convertView;
	}

	public void addAll(ArrayList<Promotion> list) {
		// A null list is ignored and no refresh is sent.
		if (list != null) {
			elements.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not notify, so the change shows after a later refresh such as addAll or removeAll.
	 */
	public void add(Promotion promotion) {
		elements.add(promotion);
	}

	public void removeAll() {
		elements.clear();
		notifyDataSetChanged();
	}

	static class PromoHolder {
		LinearLayout moreButton;
		ImageView photo;
		TextView title;
		TextView text;
	}
}
