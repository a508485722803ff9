/*
 * Adapter that turns each row map into a chart cell, choosing the chart by the row's "chartType"
 * value. Type 0 draws a line chart of meter readings for one device, together with a flat average
 * line and labels taken from the device's totals. Type 1 draws a bar chart from fixed twelve-month
 * income and expense arrays. Each call inflates a new dashboardcell layout. ChartParameter keeps
 * the series, renderers and view of the line-chart row drawn most recently.
 */
package spm285.apower;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import spm285.apower.apower.MeterDB;
import spm285.apower.apower.SmardoTypeField;

import stt.spm285.apower.R;

public class chartAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Row maps. getCount uses the list's size, and getView and DrawScatterPlot read the keys
	 * chartType, smardo, selIVW, selDate, currMTDBs, xLabelStart and xLabelEnd.
	 */
	private List<Map<String, Object>> mData;
	DisplayMetrics dm2;
	Context chart_context;
	/**
	 * Overwritten from each row's map in getView, so it holds the type of the row drawn last.
	 */
	private int ChartType=0; 
	Typeface customTypeface,rightfont,left2font,right2font,chartfont;
	ArrayList<Map<String, Object>>  ChartParameter = new ArrayList<Map<String, Object>>();

	/**
	 * Holds a row's view references. DrawScatterPlot stores it as the view's tag, while Barchart
	 * fills only chart.
	 */
	public final class ViewHolder {
		public LinearLayout chart;
		public ProgressBar pBar;
		public TextView Leftxt,Rightxt,Leftxt2,Rightxt2,sprline;
		public ImageView dashimg;
	}

	/**
	 * Loads the five typefaces from app assets once, so that every row reuses them.
	 */
	public chartAdapter(Context context, List<Map<String, Object>> inData) {
		mInflater = LayoutInflater.from(context);
		mData = inData;
		chart_context=context;
		customTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SanFranciscoText-Semibold.otf");
		rightfont = Typeface.createFromAsset(context.getAssets(), "fonts/SanFranciscoText-Medium.otf");
		left2font = Typeface.createFromAsset(context.getAssets(), "fonts/SanFranciscoText-Medium.otf");
		right2font = Typeface.createFromAsset(context.getAssets(), "fonts/SanFranciscoText-Medium.otf");
		chartfont = Typeface.createFromAsset(context.getAssets(), "fonts/SanFranciscoText-Bold.otf");
	}

	/**
	 * The list redraws with the new data only after notifyDataSetChanged is called on this
	 * adapter.
	 */
	public void updatData(List<Map<String, Object>> inData) {
		mData = inData;
		ChartType=ChartType;
	}

	@Override
	public int getCount() {
		return mData.size();

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View retView=convertView;

		// Unboxing throws NullPointerException if a row has no chartType. Values other than 0 and
		// 1 match no case, and convertView is returned as it was.
		ChartType= (Integer) mData.get(position).get("chartType");
		switch(ChartType)
		{
		case 0:
			retView = DrawScatterPlot(position,convertView);
			break;
		case 1:
			retView = Barchart(position,convertView);
			break;
		}
		return retView;

	}

	/**
	 * Builds a grouped two-series bar chart. Its data comes from the fixed arrays below, not from
	 * the row map.
	 */
	View Barchart(int position, View convertView )  
	{
		String[] mMonth = new String[] { "Jan", "Feb" , "Mar", "Apr", "May", "Jun",  "Jul", "Aug" , "Sep", "Oct", "Nov", "Dec"  };
		int[] x = {0,1,2,3,4,5,6,7,8,9,10,11};
		int[] income = { 2000, 2500, 2700, 3000, 2800, 3500, 3700,3800, 0, 0, 0, 2000};
		int[] expense = { 2200, 2700, 2900, 2800, 2600, 3000, 3300, 3400, 0, 0, 0, 3300};
		XYSeries incomeSeries = new XYSeries("Income");
		XYSeries expenseSeries = new XYSeries("Expense");
		for (int i = 0; i < x.length; i++) {
			incomeSeries.add(i, income[i]);
			expenseSeries.add(i, expense[i]);
		}

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(incomeSeries);
		dataset.addSeries(expenseSeries);

		XYSeriesRenderer incomeRenderer = new XYSeriesRenderer();
		incomeRenderer.setColor(Color.CYAN);
		incomeRenderer.setFillPoints(true);
		incomeRenderer.setLineWidth(2);
		incomeRenderer.setDisplayChartValues(true);

		XYSeriesRenderer expenseRenderer = new XYSeriesRenderer();
		expenseRenderer.setColor(Color.GREEN);
		expenseRenderer.setFillPoints(true);
		expenseRenderer.setLineWidth(2);
		expenseRenderer.setDisplayChartValues(true);

		XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
		multiRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		// Zero numeric X labels, so only the month text labels added later appear.
		multiRenderer.setXLabels(0);
		multiRenderer.setChartTitleTextSize(28);
		multiRenderer.setAxisTitleTextSize(24);
		multiRenderer.setLabelsTextSize(24);
		multiRenderer.setZoomButtonsVisible(false);
		multiRenderer.setPanEnabled(false, false);
		multiRenderer.setClickEnabled(false);
		multiRenderer.setZoomEnabled(false,false);
		multiRenderer.setShowGridY(true);
		multiRenderer.setShowGridX(false);
		multiRenderer.setFitLegend(true);
		multiRenderer.setShowGrid(false);
		multiRenderer.setZoomEnabled(false);
		multiRenderer.setExternalZoomEnabled(false);
		multiRenderer.setAntialiasing(true);
		multiRenderer.setInScroll(false);
		multiRenderer.setLegendHeight(30);
		multiRenderer.setXLabelsAlign(Paint.Align.CENTER);
		multiRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		multiRenderer.setTextTypeface("sans_serif",Typeface.NORMAL);
		multiRenderer.setYLabels(10);
		multiRenderer.setYAxisMax(4000); 
		// An X range of -0.5 to 11 leaves half a slot before the first bar. The Y maximum of 4000
		// sits above the largest value, 3800.
		multiRenderer.setXAxisMin(-0.5);
		multiRenderer.setXAxisMax(11);  
		multiRenderer.setBarSpacing(0.5);
		multiRenderer.setBackgroundColor(0x00000000);
		multiRenderer.setMarginsColor(0x4ababa);
		multiRenderer.setApplyBackgroundColor(true);

		ViewHolder holder = new ViewHolder(); 
		View view =  mInflater.inflate(R.layout.dashboardcell, null);
		holder.chart =(LinearLayout)view.findViewById(R.id.chart);
		dm2 = view.getResources().getDisplayMetrics();
		// Screens taller than 960 px get wider side margins. Margins are given as top, left,
		// bottom, right.
		if (dm2.heightPixels > 960)
		{
			multiRenderer.setMargins(new int[] { 20,100, 1, 100});
		}
		else
		{
			multiRenderer.setMargins(new int[] { 25,40, 1, 50});
		}
		for (int i = 0; i < x.length; i++) {
			multiRenderer.addXTextLabel(i, mMonth[i]);
		}
		multiRenderer.addSeriesRenderer(incomeRenderer);
		multiRenderer.addSeriesRenderer(expenseRenderer);
		GraphicalView chartView = ChartFactory.getBarChartView(view.getContext(), dataset, multiRenderer, BarChart.Type.DEFAULT);
		holder.chart.addView(chartView);
		return view;

	}

	/**
	 * Builds the line chart for one device row. The "Data" series holds one reading per MeterDB in
	 * the quantity that selIVW selects. The "Avg" series repeats a single average value at each
	 * reading's x.
	 */
	View DrawScatterPlot(int position, View convertView) {
		View view;
		SmardoTypeField thisSmardo = (SmardoTypeField) mData.get(position).get("smardo");	
		Integer SelIVW= (Integer) mData.get(position).get("selIVW");
		Integer SelDate= (Integer) mData.get(position).get("selDate");
		List<MeterDB> currMTDBs = (List<MeterDB>) mData.get(position).get("currMTDBs");
		Integer thisSmardoType =Integer.valueOf(thisSmardo.SmardoType);
		String s = (String) mData.get(position).get("title");
		String XLabel_start = (String) mData.get(position).get("xLabelStart");
		String XLabel_end= (String) mData.get(position).get("xLabelEnd");
		ViewHolder holder = new ViewHolder();
		view =  mInflater.inflate(R.layout.dashboardcell, null); 
		holder.chart =(LinearLayout)view.findViewById(R.id.chart);
		holder.Leftxt = (TextView)view.findViewById(R.id.leftxt);
		holder.Leftxt.setTypeface(customTypeface);
		holder.Rightxt = (TextView)view.findViewById(R.id.rightxt);
		holder.Rightxt.setTypeface(rightfont);
		holder.Leftxt2 = (TextView)view.findViewById(R.id.leftxt2);
		holder.Leftxt2.setTypeface(left2font);
		holder.Rightxt2 = (TextView)view.findViewById(R.id.rightxt2);
		holder.Rightxt2.setTypeface(right2font);
		holder.dashimg=(ImageView)view.findViewById(R.id.bleimg);
		holder.sprline=(TextView)view.findViewById(R.id.line);
		view.setTag(holder);
		dm2 = view.getResources().getDisplayMetrics();
		XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
		XYSeries NO2Series = new XYSeries("Avg"); 
		XYSeries NO1Series = new XYSeries("Data"); 
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(NO2Series);
		dataset.addSeries(NO1Series);

		XYSeriesRenderer incomeRenderer = new XYSeriesRenderer();
		incomeRenderer.setColor(Color.parseColor("#333333"));

		XYSeriesRenderer avgRenderer = new XYSeriesRenderer(); 
		avgRenderer.setColor(Color.parseColor("#40b3e2")); 

		// Label size scales with screen height, from 22 at 960 px, and is capped at 36. For
		// example, 1920 px gives 44, which is clipped to 36.
		int LabTxtsize=dm2.heightPixels*22/960;
		if(LabTxtsize>36)
		{
			LabTxtsize=36;
		}
		multiRenderer.setLabelsTextSize(LabTxtsize);
		multiRenderer.setAxisTitleTextSize(dm2.heightPixels*24/960);

		// Alpha 0 makes the margins transparent, so the cell's background drawable shows through.
		multiRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
		multiRenderer.setShowGrid(true);


		multiRenderer.setZoomEnabled(false,false);
		multiRenderer.setZoomButtonsVisible(false);
		multiRenderer.setExternalZoomEnabled(false);
		multiRenderer.setShowLegend(false);
		multiRenderer.setShowCustomTextGrid(false);    
		multiRenderer.setPanEnabled(false, false);    
		multiRenderer.setYLabels(4);   
		multiRenderer.setXLabels(0);   
		multiRenderer.setXLabelsAlign(Paint.Align.LEFT);
		multiRenderer.setYLabelsAlign(Paint.Align.RIGHT,0);
		multiRenderer.setTextTypeface("sans_serif",Typeface.BOLD);
		multiRenderer.setYAxisMin(0);
		if (dm2.heightPixels > 960)
		{
			multiRenderer.setMargins(new int[] { 20,100, 1, 100 });
		}
		else
		{
			multiRenderer.setMargins(new int[] { 25,40, 1, 38 });
		}
		// This fixed size 14 is the one the chart ends with, because it is set after the
		// height-based value.
		multiRenderer.setLabelsTextSize(14);
		multiRenderer.setXLabelsColor(Color.parseColor("#333333"));
		multiRenderer.setYLabelsColor(0,Color.parseColor("#333333"));
		multiRenderer.addSeriesRenderer(incomeRenderer);
		multiRenderer.addSeriesRenderer(avgRenderer);
		multiRenderer.setAxesColor(Color.WHITE);
		multiRenderer.setAntialiasing(false);
		GraphicalView chartView = ChartFactory.getLineChartView(
				view.getContext(), dataset, multiRenderer);     
		holder.chart.addView(chartView);

		// Bundles the chart's objects so they can be reached later through ChartParameter.
		Map<String, Object> map = new HashMap<String, Object>();   
		map.put("XYSeries2", NO2Series);
		map.put("XYSeries", NO1Series);
		map.put("XYMultipleSeriesDataset", dataset);
		map.put("XYMultipleSeriesRenderer", multiRenderer);
		map.put("XYSeriesRenderer", incomeRenderer);
		map.put("GraphicalView", chartView);
		// ChartParameter keeps only the row drawn last, so scrolling does not pile up charts.
		ChartParameter.clear();
		ChartParameter.add(map);




		dm2 = view.getResources().getDisplayMetrics();

		// Both series are detached and re-added after filling, data first and then average. That
		// order pairs the data series with the dark first renderer and the average with the blue
		// second one.
		dataset.removeSeries(NO2Series);
		NO2Series.clear();
		dataset.removeSeries(NO1Series);
		NO1Series.clear();
		multiRenderer.clearXTextLabels();
		double getTmp = 0;
		double thisMaxvalue = 0;
		float AvgYRange = 0;
		MeterDB getMTtmp;
		String MaxOfUnit="";
		int drawSet=R.drawable.ble_db_chartshpe;
		switch(thisSmardoType)
		{
		case Constant.SmardoType_YingRuiAirFilter:
			// The average is the PM2.5 readings' TotD1 / TotMIN, unscaled as the detail chart's.
			AvgYRange=(float)thisSmardo.TotD1/thisSmardo.TotMIN;	
			drawSet=R.drawable.af_db_chartshpe;
			// selIVW chooses the quantity: 1, 2 or 3, or the default for any other value. These
			// unit strings must match the getters the loop below picks for the same selIVW.
			switch(SelIVW)
			{
			case 1:
				MaxOfUnit="(℃)" ;
				break;
			case 2:
				MaxOfUnit="(%)" ;
				break;
			case 3:
				MaxOfUnit="()" ;
				break;
			default:
				MaxOfUnit="(µg/m³)" ;
				break;
			}
			break;
		case Constant.SmardoType_PowerStrip:		//sps288
			drawSet=R.drawable.sps288_db_chartbk;
			break;
		case Constant.SmardoType_ble:
			drawSet=R.drawable.ble_db_chartshpe;
			holder.dashimg.setVisibility(View.VISIBLE);
			holder.sprline.setVisibility(View.GONE);
			break;
		default:
			// The average is TotD3 divided by TotMIN, then by 100. For example, TotD3 50000 and
			// TotMIN 100 give 5.00. The division is in float, so a TotMIN of 0 yields Infinity or
			// NaN rather than an exception.
			AvgYRange=(float)thisSmardo.TotD3/thisSmardo.TotMIN/100f;	
			holder.chart.setBackgroundResource(R.drawable.ble_db_chartshpe);
			switch(SelIVW)
			{
			case 1:
				MaxOfUnit="(V)" ;
				break;
			case 2:
				MaxOfUnit="(W)" ;
				break;
			case 3:
				MaxOfUnit="(kWh)" ;
				break;
			default:
				MaxOfUnit="(A)" ;
				break;
			}
			break;
		}
		// drawSet starts as ble_db_chartshpe, so the default branch ends with the same background
		// it set itself.
		holder.chart.setBackgroundResource(drawSet);
		int i=0;
		// An extra (0, 0) point starts the data series at the start of the axis, ahead of the
		// first reading, so the line is not drawn back to it.
		if(currMTDBs.size()!=0)
			NO1Series.add(0,0);
		for (i=0;i<currMTDBs.size();i++)
		{
			getMTtmp = currMTDBs.get(i);
			switch(thisSmardoType)
			{
			case Constant.SmardoType_YingRuiAirFilter:
				switch(SelIVW)
				{
				case 1:
					getTmp=getMTtmp.toAPD2double();
					break;
				case 2:
					getTmp=getMTtmp.toAPD3double();
					break;
				case 3:
					getTmp=getMTtmp.toEdouble();
					break;
				default:
					getTmp=getMTtmp.toAPD1double();
					break;
				}
				break;
			default:
				switch(SelIVW)
				{
				case 1:
					getTmp=getMTtmp.toVdouble();
					break;
				case 2:
					getTmp=getMTtmp.toWdouble();
					break;
				case 3:
					getTmp=getMTtmp.toEdouble();
					break;
				default:
					getTmp=getMTtmp.toIdouble();
					break;
				}
				break;
			}			 
			// thisMaxvalue starts at 0, so it stays 0 when there are no readings or none are
			// positive.
			if(getTmp > thisMaxvalue)  			thisMaxvalue=getTmp;
			// Each reading adds an average point at the same x, which draws a horizontal line
			// across the same range.
			NO2Series.add(i, AvgYRange);
			NO1Series.add(i, getTmp);
		}

		// The placeholder name is shown as "Smart Device". A null DevName throws here.
		if(thisSmardo.DevName.equals("<Unknown Device Name>"))
		{
			holder.Leftxt.setText("Smart Device");
		}
		else
		{
			holder.Leftxt.setText(thisSmardo.DevName);
		}


		if(currMTDBs.size()!=0)  {
			// %s on a double prints Java's default form, such as 12.0 or 1.0E-4.
			String showMax=String.format("Max:%s%s", thisMaxvalue,MaxOfUnit);
			switch(thisSmardoType)
			{	
			case Constant.SmardoType_YingRuiAirFilter:
				holder.Leftxt2.setText("Particulate Matter (PM2.5)");
				holder.Rightxt.setText(showMax);
				holder.Rightxt2.setText(chart_context.getResources().getString(
						R.string.chart_avg)+String.format("%3.2f%s",AvgYRange,MaxOfUnit));
				break;
			default:
				holder.Leftxt2.setText(showMax);
				// TotD5 is divided by 1000 and shown with three decimals. For example, 1234
				// becomes 1.234(kWh).
				holder.Rightxt.setText(String.format("%02.3f(kWh)",thisSmardo.TotD5/1000f));
				holder.Rightxt2.setText(chart_context.getResources().getString(
						R.string.chart_avg)+String.format("%3.2f%s",AvgYRange,MaxOfUnit));
				break;
			}
			int j=0;

			// k: number of label slots, maxnum: slot of the end label
			int k=15;
			int maxnum=14;
			// SelDate 0 uses 50 slots, with the end label at 40 below 500 px width and at 46
			// otherwise. SelDate 3 uses 10 and 9. Any other value keeps 15 and 14.
			switch(SelDate) 
			{
			case 0: 
				k=50;
				System.out.println("heigh="+dm2.heightPixels+", width="+dm2.widthPixels );
				if (dm2.widthPixels<500)
					maxnum=40;
				else
					maxnum=46;
				break;
			case 3: 
				k=10;
				maxnum=9;
				break;
			}

			// i now equals the reading count. The blank labels at i*j/k, using integer division,
			// mark evenly spaced grid positions. For example, 30 readings with k 15 place them at
			// 2, 4, up to 28.
			for(j=1;j<k;j++)
			{
				multiRenderer.addXTextLabel(i*j/k,"");
			}
			// With 30 readings, k 15 and maxnum 14, the end label goes at x = 30*14/15 = 28.
			multiRenderer.addXTextLabel(i*maxnum/k,XLabel_end);
			// A blank label goes at the last reading's x, and the start label at x 0.
			multiRenderer.addXTextLabel(i-1,"");
			multiRenderer.addXTextLabel(0,XLabel_start);
		}


		dataset.addSeries(NO1Series);
		dataset.addSeries(NO2Series);

		// The Y axis tops out 20% above the largest reading. With no positive readings it is 0,
		// the same as the minimum.
		multiRenderer.setYAxisMax(thisMaxvalue*1.2);
		chartView.invalidate();
		dm2 = view.getResources().getDisplayMetrics();
		// Above 1080 px the minimum height scales as height*300/840, so 1920 gives 685. Otherwise
		// it is a fixed 300 px.
		if(dm2.heightPixels>1080)
		{
			holder.chart.setMinimumHeight(dm2.heightPixels*300/840);
		}else{
			holder.chart.setMinimumHeight(300);
		}
		// Redraws the chart now that the series and labels have been rebuilt.
		chartView.repaint();

		return view;
	}



}
