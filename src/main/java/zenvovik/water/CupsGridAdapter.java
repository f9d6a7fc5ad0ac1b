/*
 * Adapts a list of CheckTime slots to grid cells, each showing a full or empty glass and its time
 * text. getView inflates a fresh cell on every call. setCupsList swaps the list reference without
 * calling notifyDataSetChanged, so the caller must trigger the refresh.
 */
package zenvovik.water;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CupsGridAdapter extends BaseAdapter {
	private static final int emptyGlassResId = R.drawable.glass_grey_empty;
	private static final int fullGlassResId = R.drawable.glass_grey_full;
	/**
	 * Passed to setMaxHeight, which takes pixels.
	 */
	private static final int imageSize = 100;
	private final Context context;
	private List<CheckTime> cupsList;

	public CupsGridAdapter(Context context, List<CheckTime> cupsList) {
		this.context = context;
		this.cupsList = cupsList;
	}

	@Override
	public int getCount() {
		return cupsList.size();
	}

	@Override
	public Object getItem(int position) {
		return cupsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so no cell view is recycled.
		View v = LayoutInflater.from(context).inflate(R.layout.icon_with_text,
				parent, false);
		TextView tv = (TextView) v.findViewById(R.id.icon_text);
		ImageView iv = (ImageView) v.findViewById(R.id.icon_image);
		CheckTime currentItem = cupsList.get(position);

		if (currentItem.getDateManager() != null) {
			// A slot with a time shows it in 12- or 24-hour form, following Water.is24Time; a slot
			// with no time shows empty text.
			tv.setText(DateManager.getTimeAsStringInCurrentFormat(currentItem
					.getDateManager().getTime(), Water.is24Time(context)));
		} else {
			tv.setText("");
		}

		if (currentItem.isCheck()) {
			iv.setImageResource(fullGlassResId);
		} else {
			iv.setImageResource(emptyGlassResId);
		}

		// setMaxHeight only takes effect when adjustViewBounds is true, so this call must stay
		// with it.
		iv.setAdjustViewBounds(true);
		iv.setMaxHeight(imageSize);

		return v;
	}

	public void setCupsList(List<CheckTime> cupsList) {
		this.cupsList = cupsList;
	}
}
