/*
 * Draws drug search results, one row per drug. Each row shows the name, an optional brand, the
 * specification, a price with its integer part enlarged, and a tag image chosen by vendor type.
 * The activity sets the results through setDruglists. getView reads each field by position and
 * reuses recycled rows through a holder kept in the view tag.
 */
package com.evrinix.doctor.ui.disposeorder.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.disposeorder.MedicineSearchActivity;
import com.evrinix.doctor.ui.disposeorder.bean.DrugSearchResultBean;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MedicineListAdapter extends BaseAdapter {

    private MedicineSearchActivity activity;
    private ViewHolder viewHolder;
    /**
     * Must be set before the adapter is attached, because getCount reads its size directly.
     */
    private ArrayList<DrugSearchResultBean.Druglist> druglists;

    public MedicineListAdapter(MedicineSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return druglists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_medicinelist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.drugNameText = (TextView) convertView.findViewById(R.id.drug_name_text);
            viewHolder.brandText = (TextView) convertView.findViewById(R.id.brand_text);
            viewHolder.specificationText = (TextView) convertView.findViewById(R.id.specification_text);
            viewHolder.tagImg = (ImageView) convertView.findViewById(R.id.tag_img);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.price_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.drugNameText.setText(druglists.get(position).getDrugName());
        // An empty brand hides its text view, and a non-empty one makes it visible again, so
        // recycled rows always show the right state.
        if (!TextUtils.isEmpty(druglists.get(position).getBrand())) {
            viewHolder.brandText.setVisibility(View.VISIBLE);
            viewHolder.brandText.setText(druglists.get(position).getBrand());
        } else {
            viewHolder.brandText.setVisibility(View.GONE);
        }
        viewHolder.specificationText.setText(druglists.get(position).getSpecification());

        // The pattern always gives at least one integer digit and exactly two decimals, so 0.5
        // becomes "0.50" and 12 becomes "12.00".
        DecimalFormat decimalFormat = new DecimalFormat("#####0.00");
        String priceString = "¥ " + decimalFormat.format(druglists.get(position).getPrice());
        SpannableString spannableString = new SpannableString(priceString);
        // The span runs from index 1 to the length minus 2. For "¥ 12.50" it covers " 12." at 18
        // dip, while the currency sign and the last two digits keep the text view's own size.
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 1, spannableString.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.priceText.setText(spannableString);

        // Only "1" and "2" map to tag images. Any other value, null included, hides the tag with
        // INVISIBLE, which unlike GONE keeps its space in the layout.
        if ("1".equals(druglists.get(position).getVenderType())) {
            viewHolder.tagImg.setVisibility(View.VISIBLE);
            viewHolder.tagImg.setBackgroundResource(R.mipmap.tag1);
        } else if ("2".equals(druglists.get(position).getVenderType())) {
            viewHolder.tagImg.setVisibility(View.VISIBLE);
            viewHolder.tagImg.setBackgroundResource(R.mipmap.tag2);
        } else {
            viewHolder.tagImg.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void setDruglists(ArrayList<DrugSearchResultBean.Druglist> druglists) {
        this.druglists = druglists;
    }

    class ViewHolder {
        TextView drugNameText;
        TextView brandText;
        TextView specificationText;
        TextView priceText;
        ImageView tagImg;
    }
}
