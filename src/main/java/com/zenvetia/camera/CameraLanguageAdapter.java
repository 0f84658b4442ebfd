/*
 * Adapter that lists string resource ids as text rows. Each id is resolved to its string when its
 * row is drawn. A recycled row keeps its TextView in a ViewTag stored on the view, so lookups
 * happen only when a row is first inflated.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.ArrayList;

public class CameraLanguageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private ViewTag mViewTag;
	/**
	 * Each element is a string resource id, not text.
	 */
	private ArrayList<Integer> mLanguage;

	public CameraLanguageAdapter(Context context, ArrayList<Integer> language) {
		mContext = context;
		mLanguage = language;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mLanguage.size();
	}

	public Object getItem(int position) {
		return mLanguage.get(position);
	}

	/**
	 * The id is the position itself, so it changes if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so layout params from the parent list are not applied.
			convertView = mInflater.inflate(R.layout.camera_language_pup_layout, null);
			mViewTag = new ViewTag((TextView) convertView.findViewById(R.id.textview_language));
			convertView.setTag(mViewTag);
		} else {
			mViewTag = (ViewTag) convertView.getTag();
		}

		// The minimum height is applied again every time a row is bound, including on recycled
		// rows.
		convertView.setMinimumHeight((int) mContext.getResources().getDimension(R.dimen.camera_lang_item_minHeight));
		mViewTag.languageText.setText(mContext.getString(mLanguage.get(position)));

		return convertView;
	}

	class ViewTag {

		private TextView languageText;

		public ViewTag(TextView categoryTexts) {
			languageText = categoryTexts;
		}
	}
}
