/*
 * Renders stored meter records as rows of a ListView. Each row gets a local-time timestamp title,
 * a readings subtitle and, for some device types, a state icon. The owning screen passes the
 * record list at construction and later swaps it through update, followed by notifyDataSetChanged.
 * getView then reads the current list by position and reuses row views through a ViewHolder kept
 * in each row's tag.
 */
package spm285.apower.smardodetail;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import spm285.apower.Constant;
import spm285.apower.apower.MeterDB;

import stt.spm285.apower.R;

public class DetailRawDataAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Must be non-null, since getCount and getView read it directly; it holds the caller's own
     * list reference.
     */
    private List<MeterDB> mData;
    Typeface titlefont;
    Typeface subfont;

    /**
     * Caches the three child views of one inflated row. It is stored as the row's tag so that a
     * recycled row skips the findViewById lookups.
     */
    public final class ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView subtitle;
    }

    /**
     * Only swaps the reference; the list redraws after the caller also calls notifyDataSetChanged.
     */
    public void update(List<MeterDB> inData) {
        mData = inData;
    }

    public DetailRawDataAdapter(Context context, List<MeterDB> inData) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = inData;
        // Both typefaces are loaded once per adapter from the app's assets and reused for every
        // row.
        titlefont = Typeface.createFromAsset(context.getAssets(), "fonts/SanFranciscoText-Semibold.otf");
        subfont =Typeface.createFromAsset(context.getAssets(), "fonts/SanFranciscoText-Regular.otf");
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder attached. Otherwise the holder comes from the tag set here on an earlier call.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.detailrawdata_listcell, parent, false);
            holder.img = (ImageView)convertView.findViewById(R.id.imageView);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.subtitle = (TextView)convertView.findViewById(R.id.subtitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        String showSubStr;
        MeterDB thisMeter = mData.get(position);

        holder.title.setTypeface(titlefont);
        holder.subtitle.setTypeface(subfont);
        holder.title.setText(ConvDateTime(thisMeter.RecTime));
        // Default subtitle for every type: power, current, voltage and energy. For example, 12.345
        // W prints as "12.3(W)". The air-filter case below overwrites it.
        showSubStr = String.format("%4.1f(W) %2.4f(A) %3.3f(V) %2.3f(kWh)", thisMeter.toWdouble(), thisMeter.toIdouble(), thisMeter.toVdouble(), thisMeter.toEdouble());
        Integer thisSmardoType = Integer.valueOf(thisMeter.SmardoType);

        // Types not listed here leave the icon as it is and keep the power subtitle.
        switch (thisSmardoType) {
            case Constant.SmardoType_Plug:
                // A plug shows the off icon only when SW equals Constant.Relay_OFF; any other
                // value shows the on icon.
                if (Integer.valueOf(thisMeter.SW) == Constant.Relay_OFF)
                    holder.img.setImageResource(R.drawable.ic_data_off);
                else
                    holder.img.setImageResource(R.drawable.ic_data_on);
                break;
            case Constant.SmardoType_YingRuiAirFilter:
                // Replaces the power readings with three air values, the first with no decimals
                // and the other two with one. The %% prints a literal percent sign.
                showSubStr = String.format(" %3.0f(µg/m³)  %3.1f(℃)  %3.1f(%%)", thisMeter.toAPD1double(), thisMeter.toAPD2double(), thisMeter.toAPD3double());
                break;
            case Constant.SmardoType_PowerStrip:
                // Each listed SW code selects its own icon. 0x30, 0x3F and any unlisted code all
                // show the all-off icon.
                if (Integer.valueOf(thisMeter.SW) == 0x30)
                    holder.img.setImageResource(R.drawable.ic_data_alloff);
                else if (Integer.valueOf(thisMeter.SW) == 0x31)
                    holder.img.setImageResource(R.drawable.ic_data_m);
                else if (Integer.valueOf(thisMeter.SW) == 0x33)
                    holder.img.setImageResource(R.drawable.ic_data_m2);
                else if (Integer.valueOf(thisMeter.SW) == 0x35)
                    holder.img.setImageResource(R.drawable.ic_data_m3);
                else if (Integer.valueOf(thisMeter.SW) == 0x37)
                    holder.img.setImageResource(R.drawable.ic_data_m23);
                else if (Integer.valueOf(thisMeter.SW) == 0x39)
                    holder.img.setImageResource(R.drawable.ic_data_m4);
                else if (Integer.valueOf(thisMeter.SW) == 0x3B)
                    holder.img.setImageResource(R.drawable.ic_data_m24);
                else if (Integer.valueOf(thisMeter.SW) == 0x3D)
                    holder.img.setImageResource(R.drawable.ic_data_m34);
                else if (Integer.valueOf(thisMeter.SW) == 0x3F)
                    holder.img.setImageResource(R.drawable.ic_data_alloff);
                else
                    holder.img.setImageResource(R.drawable.ic_data_alloff);
                break;
        }
        holder.subtitle.setText(showSubStr);
        return convertView;
    }

    /**
     * Parses a stored RecTime of the form yyyy-MM-dd-HH:mm as UTC and formats it as yyyy/MM/dd
     * HH:mm with a trailing space, in the device's default time zone. For example, 13:05 UTC shows
     * as 21:05 on a UTC+8 device. On a parse failure it prints the stack trace and returns an
     * empty string, leaving that row's title blank.
     */
    String ConvDateTime(String thisdate){
        String retStr = "";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
        try {
            // stored record times are parsed as UTC
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dt = df.parse(thisdate);
            SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd HH:mm ");
            retStr = df1.format(dt);
        }catch (ParseException e){
            e.printStackTrace();
        }

        return retStr;
    }
}
