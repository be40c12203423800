/*
 * Shows a list of camp donors, one row per CampDonors entry, with the donor's name, status text
 * and a profile picture loaded by Picasso. Rows are recycled through a ViewHolder stored as the
 * view's tag, so the child views are looked up once per inflated row and only rebound on later
 * calls.
 */
package Adapter;

import Helper.AppConstant;
import Helper.AppSettings;

import Model.CampDonors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lanrilio.blooddonorhub.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CampDonorsAdapter extends BaseAdapter {

    /**
     * Holds the same list reference given to the constructor, and getCount and getView read it
     * directly, so the rows follow whatever that list holds when the adapter is asked again.
     */
    public List<CampDonors> campDonorsList = new ArrayList<>();
    Context mContext;

    public CampDonorsAdapter(Context context, List<CampDonors> _list) {
        mContext = context;
        campDonorsList = _list;
    }

    @Override
    public int getCount() {
        return campDonorsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the CampDonors element at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final CampDonorsAdapter.ViewHolder holder;

        // A null convertView means there is no row to reuse, so one is inflated and its views
        // cached in a new holder; otherwise the holder saved in the tag is reused.
        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.camp_donor_item, null);
            holder = new CampDonorsAdapter.ViewHolder();
            holder.personName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.personImage = (ImageView) convertView.findViewById(R.id.iv_contact_profile);
            holder.satusmsg = (TextView) convertView.findViewById(R.id.tv_satusmsg);

            convertView.setTag(holder);

        } else {
            holder = (CampDonorsAdapter.ViewHolder) convertView.getTag();
        }

        // Fonts and texts are applied on every call, because a recycled row may still show another
        // donor's data.
        AppSettings.TVOnlyFontStyle(holder.personName);
        AppSettings.TVOnlyFontStyle(holder.satusmsg);


        holder.personName.setText(String.valueOf(campDonorsList.get(position).getName()));
        holder.satusmsg.setText(String.valueOf(campDonorsList.get(position).getStatusName()));

        String url;
        // A value containing "https:" is used as the full URL; any other value, such as "abc.jpg",
        // is appended to AppConstant.ImageBaseURL, so the value must be non-null.
        if (campDonorsList.get(position).getProfilePic().contains("https:")) {
            url = campDonorsList.get(position).getProfilePic();
        } else {
            url = AppConstant.ImageBaseURL + campDonorsList.get(position).getProfilePic();
        }

        Picasso.with(mContext).load(url).into(holder.personImage);

        return convertView;
    }

    public class ViewHolder {

        ImageView img_feedback_donor, img_abuse_donor;
        TextView personName, satusmsg;
        TextView date;
        TextView message;
        ImageView personImage;

    }
}
