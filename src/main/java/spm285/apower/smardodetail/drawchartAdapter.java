/*
 * Supplies chart rows to an Android list, drawing each row with AChartEngine as either a bar chart
 * or a line chart, chosen by the row map's "chartType" value. getView inflates a layout, fills the
 * shared holder field and applies a font, then hands off to Barchart (type 1) or DrawScatterPlot
 * (type 0). Each of these reads its inputs from the row map by string keys, sets two text labels
 * and adds a GraphicalView to the layout's chart container. Barchart draws into the view and
 * holder that getView just built. DrawScatterPlot inflates and tags a fresh view with its own
 * local holder. Fields such as holder, the parsed strings and chartView are shared and overwritten
 * on each call.
 */
package spm285.apower.smardodetail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import spm285.apower.Constant;
import spm285.apower.apower.MeterDB;
import spm285.apower.apower.SmardoTypeField;

import stt.spm285.apower.R;

public class drawchartAdapter extends BaseAdapter {
	/**
	 * One map per row; getCount reports its size and every chart method reads its inputs from the
	 * map at the given position.
	 */
	private List<Map<String, Object>> mData;
	private int ChartType =0;
	private LayoutInflater mInflater;
    DisplayMetrics dm2;
    /**
     * Set by getView and read by Barchart, so Barchart only works after getView has filled it for
     * the same row.
     */
    ViewHolder holder;
    Typeface font ;
	GraphicalView chartView;
	String ECAvgstr;
	String rangestr;
	String maxecstr;

    public Context chart_context;
    /**
     * After DrawScatterPlot runs it holds exactly one map, describing the line chart drawn last.
     */
    ArrayList<Map<String, Object>> ChartParameter = new ArrayList<Map<String, Object>>();



    /**
     * The context is kept for string resources and for loading the font asset in getView.
     */
    public drawchartAdapter(Context context , List<Map<String, Object>> inData) {
		mInflater = LayoutInflater.from(context);
		mData = inData;
        chart_context = context;
	}

	/**
	 * Only swaps the list reference; later getCount and getView calls read the new list.
	 */
	public void updatData( List<Map<String, Object>> inData) {
		mData = inData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}
	
	/**
	 * Both methods return fixed values (null and 0) for every position.
	 */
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
		View retView = convertView;
		// The Object is cast and unboxed, so a row without "chartType" throws NullPointerException
		// here.
		ChartType = (int) (mData.get(position).get("chartType"));

		holder = new ViewHolder();

		// A new layout is inflated on every call, so the recycled convertView from the list is
		// never reused.
		convertView = mInflater.inflate(R.layout.scatterplotchart, null);
		holder.chart = (LinearLayout)convertView.findViewById(R.id.chart);
		holder.Leftxt = (TextView)convertView.findViewById(R.id.leftxt);
		holder.Rightxt = (TextView)convertView.findViewById(R.id.rightxt);

        // The font is loaded from assets on every getView call and applied to the holder built
        // here, before the chart methods: the bar chart fills this view and holder.
        font = Typeface.createFromAsset(chart_context.getAssets(),"fonts/" +  "SanFranciscoText-Semibold.otf");
        holder.Leftxt.setTypeface(font);
        holder.Rightxt.setTypeface(font);

		// For any chartType other than 0 or 1, the convertView passed in by the list is returned
		// unchanged, and it may be null.
		switch(ChartType){
			case 0:
				retView = DrawScatterPlot(position, convertView);
				break;
			case 1:
				retView = Barchart(position, convertView);
				break;
			default:
		}

		return retView;
	}

	/**
	 * Bar values are raw readings divided by 1000 and multiplied by costOfUnit, e.g. "1500" with
	 * costOfUnit 2.5 gives 3.75. Bars are placed in reverse: with xAxislabelNum 7 the first
	 * reading lands at x = 6 and the seventh at x = 0.
	 */
	View Barchart(int position, View convertView)
	{

		SmardoTypeField thisSmardo = (SmardoTypeField)(mData.get(position).get("smardo"));
		Integer SelIVW = (Integer)(mData.get(position).get("selIVW"));

		Integer selDate = (Integer)(mData.get(position).get("selDate"));
		Integer xAxislabelNum= (Integer)(mData.get(position).get("xAxislabelNum"));
		String[] xAxisLocations = (String[])(mData.get(position).get("xAxisLocations"));
		Integer[] xAxisLabels = (Integer[])(mData.get(position).get("xAxisLabels"));
		Integer totalNum = (Integer)(mData.get(position).get("totoalnum"));
		ArrayList<String> ECRawdataArray = (ArrayList<String>)(mData.get(position).get("ECRawdataArray"));

		float ECAvg,MaxYRange,maxEC;

		// The row value is in hundredths, e.g. 250 gives 2.5; the average, range, max and every
		// bar are multiplied by it whatever SelIVW is.
		float costOfUnit = ((Integer)(mData.get(position).get("costOfUnit"))).intValue() / 100.0f;

		// A decimal comma, as the default locale may format it, is replaced by a dot before parsing
		if (mData.get(position).get("ECAvg").toString().contains(","))
		{
			// "1,5" and "12,345" become "1.5" and "12.345".
			ECAvgstr = mData.get(position).get("ECAvg").toString().replace(",",".");

		}else
		{
			ECAvgstr = mData.get(position).get("ECAvg").toString();
		}

		if (mData.get(position).get("MaxYRange").toString().contains(","))
		{
			rangestr = mData.get(position).get("MaxYRange").toString().replace(",",".");

		}else
		{
			rangestr = mData.get(position).get("MaxYRange").toString();
		}

		if (mData.get(position).get("MaxEC").toString().contains(","))
		{
			maxecstr = mData.get(position).get("MaxEC").toString().replace(",",".");

		} else
		{
			maxecstr = mData.get(position).get("MaxEC").toString();

		}

		// A "NaN" average is turned into 0, so the average line sits on the axis and the label
		// reads 0.000.
		if (ECAvgstr.equals("NaN"))
			ECAvg = 0;
		else
			ECAvg = Float.valueOf(ECAvgstr) * costOfUnit;

		MaxYRange = Float.valueOf(rangestr) * costOfUnit;
		maxEC = Float.valueOf(maxecstr) * costOfUnit;

		Currency currency;

		String unitStr="kWh";
		// Only the cost chart shows a currency legend, using the default locale's symbol, e.g.
		// "$2.50/kWh". Other values keep "kWh".
		if(SelIVW==Constant.tickerItem_cost)
		{
			currency = Currency.getInstance(Locale.getDefault());
			unitStr=String.format("%s%1.2f/kWh",currency.getSymbol(),costOfUnit);
		}

		// The left label shows MaxYRange, the same value that sets the y-axis top below.
		holder.Leftxt.setText(String.format("Max:%3.3f",MaxYRange));
		holder.Rightxt.setText(chart_context.getResources().getString(R.string.chart_avg)+String.format("%3.3f",ECAvg));

		dm2 = convertView.getResources().getDisplayMetrics();

		XYSeries DataSeries = new XYSeries("");
		XYSeries AvgSeries = new XYSeries(unitStr);

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int i;

		// Each pass adds one bar and one average point at x = i, so the average line has a point
		// under every bar.
		for(i=0;i<ECRawdataArray.size();i++){
			DataSeries.add(xAxislabelNum-i-1 , Float.valueOf(ECRawdataArray.get(i))/1000.0f *costOfUnit);
			AvgSeries.add(i ,ECAvg);
		}
		// These extra points stretch the average line from x = -0.5 to x = size, matching the axis
		// range set further down, so it crosses the full plot width.
		AvgSeries.add(-0.5,ECAvg);
		AvgSeries.add(i,ECAvg);

		dataset.addSeries(DataSeries);
		dataset.addSeries(AvgSeries);


        XYSeriesRenderer incomeRenderer = new XYSeriesRenderer();
        incomeRenderer.setColor(Color.parseColor("#333333"));

		incomeRenderer.setFillPoints(false);
		incomeRenderer.setLineWidth(2);
		incomeRenderer.setDisplayChartValues(false);

		// Expense Series Renderer
		XYSeriesRenderer expenseRenderer = new XYSeriesRenderer();
        expenseRenderer.setColor(Color.parseColor("#40b3e2"));

		expenseRenderer.setFillPoints(false);
		expenseRenderer.setLineWidth(2);
		expenseRenderer.setDisplayChartValues(false);

		XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();

		multiRenderer.setXLabels(0);

        multiRenderer.setXLabelsColor(Color.parseColor("#333333"));
        multiRenderer.setYLabelsColor(0,Color.parseColor("#333333"));

		// Label text scales with screen height, e.g. 960 px gives 21 and 1920 px gives 42, which
		// is capped to 36.
		int LabTxtsize = (dm2.heightPixels*21)/960;

		if(LabTxtsize>36 ) LabTxtsize = 36 ;

		multiRenderer.setLabelsTextSize (LabTxtsize);
		multiRenderer.setAxisTitleTextSize((dm2.heightPixels*22)/960);
		multiRenderer.setChartTitleTextSize(28);
		multiRenderer.setZoomButtonsVisible(false);
		multiRenderer.setPanEnabled(false,false);
		multiRenderer.setClickEnabled(false);
		multiRenderer.setZoomEnabled( false,false);
		multiRenderer.setShowGridY(true);
		multiRenderer.setShowGridX(false);

		multiRenderer.setFitLegend(true);
		multiRenderer.setShowGrid(true);
		multiRenderer.setZoomEnabled(false);
		multiRenderer.setExternalZoomEnabled(false);
		multiRenderer.setAntialiasing(true);
		multiRenderer.setInScroll(false);
		multiRenderer.setLegendHeight(30);
		multiRenderer.setXLabelsAlign(Paint.Align.CENTER);
		multiRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		multiRenderer.setTextTypeface("sans_serif", Typeface.NORMAL);
		multiRenderer.setYLabels(5);

		// The y-axis top is 1.3 times the range, leaving 30% headroom above the tallest expected
		// bar.
		multiRenderer.setYAxisMax(MaxYRange*1.3);

		// With bars at 0 to size-1, an axis from -0.5 to size keeps the first bar from being cut
		// at the left edge.
		multiRenderer.setXAxisMin(-0.5);
		multiRenderer.setXAxisMax(ECRawdataArray.size());

		multiRenderer.setBarSpacing(0.5);
		multiRenderer.setBackgroundColor(Color.TRANSPARENT);
		multiRenderer.setMarginsColor(0x004ababa);
		multiRenderer.setApplyBackgroundColor(true);
		multiRenderer.setAxesColor(Color.WHITE);

		// AChartEngine margins are top, left, bottom, right; screens wider than 720 px get wider
		// side margins.
		if (dm2.widthPixels > 720 )
            multiRenderer.setMargins(new int[]{25, 100, 15, 100});
        else
            multiRenderer.setMargins(new int[]{25, 80, 5, 30});
		// Text i is drawn at position xAxisLabels[xAxislabelNum-i-1], e.g. with 3 labels,
		// xAxisLocations[0] sits at xAxisLabels[2]; both arrays need at least xAxislabelNum
		// entries.
		for (i = 0; i<xAxislabelNum; i++)
			multiRenderer.addXTextLabel(xAxisLabels[xAxislabelNum-i-1].intValue(), xAxisLocations[i]);
		multiRenderer.addSeriesRenderer(incomeRenderer);
		multiRenderer.addSeriesRenderer(expenseRenderer);

		// The types pair up with the dataset and renderer order: DataSeries is drawn as bars in
		// dark grey, AvgSeries as a blue line.
		String[] types = new String[] { "Bar", "Line"};
		chartView = ChartFactory.getCombinedXYChartView(convertView.getContext(),dataset,multiRenderer,types);
		holder.chart.addView(chartView);
		Integer thisSmardoType = Integer.valueOf(thisSmardo.SmardoType);
		int drawSet = R.drawable.plug_charshape;

		// Power strips get their own background; every other type keeps the plug shape.
		switch(thisSmardoType)
		{
			case Constant.SmardoType_PowerStrip :
                drawSet = R.drawable.sps288_db_chartbk;
				break;
		}
		holder.chart.setBackgroundResource(drawSet);

		return convertView;
	}


	/**
	 * Inflates and tags its own view with a local holder, so the view and font that getView
	 * prepared are discarded for line charts. The max and average labels and the axis maximum come
	 * from the smardo's totals, and the points come from the MeterDB list.
	 */
	View DrawScatterPlot(int position, View convertView)
	{
		int i,j;
		double thisMaxvalue=0,AvgYRange=0;
		double drawRangeMin=0;
		String showMax="",showAvg="";

		SmardoTypeField thisSmardo = (SmardoTypeField)(mData.get(position).get("smardo"));
		Integer SelIVW = (Integer)(mData.get(position).get("selIVW"));
		int drawSet=R.drawable.plug_db_chartshape;
		Integer selDate = (Integer)(mData.get(position).get("selDate"));

		List<MeterDB> currMTDBs = (List<MeterDB>)(mData.get(position).get("currMTDBs"));


		Integer thisSmardoType = Integer.valueOf(thisSmardo.SmardoType);
		String XLabel_start = (String)(mData.get(position).get("xLabelStart"));
		String XLabel_end = (String)(mData.get(position).get("xLabelEnd"));

		ViewHolder holder = new ViewHolder();
		//inflate the layout
		convertView = mInflater.inflate(R.layout.scatterplotchart, null);
		holder.chart = (LinearLayout)convertView.findViewById(R.id.chart);
		convertView.setTag(holder);
		holder.Leftxt = (TextView)convertView.findViewById(R.id.leftxt);
		holder.Rightxt = (TextView)convertView.findViewById(R.id.rightxt);
		switch (thisSmardoType)
		{

			case Constant.SmardoType_YingRuiAirFilter :
				holder.chart.setBackgroundResource(R.drawable.af_chartshape);

				// For the air filter, SelIVW 1 and 2 scale D2 and D3 by 1/100; any other value
				// shows D1 unscaled.
				switch(SelIVW)
				{
					case 1 :
						thisMaxvalue = (thisSmardo.MaxD2/100);
						// Total divided by TotMIN, then by 100; when both are 0 the float division
						// gives NaN and the label shows an average of 0.
						AvgYRange = (float)thisSmardo.TotD2/(float)thisSmardo.TotMIN/100.0f;
						showMax = String.format("Max:%3.1f(\u2103)",(float)thisMaxvalue);
						if (Double.isNaN(AvgYRange))
                            showAvg =  chart_context.getResources().getString(R.string.chart_avg)+"0";
						else
                            showAvg =  chart_context.getResources().getString(R.string.chart_avg)+String.format("%3.2f(\u2103)",AvgYRange);
						break;
					case 2 :
						thisMaxvalue = (thisSmardo.MaxD3/100);
						AvgYRange = (float)thisSmardo.TotD3/(float)thisSmardo.TotMIN/100.0f;
						showMax = String.format("Max:%3.0f(%%)",(float)thisMaxvalue);
						if (Double.isNaN(AvgYRange))
                            showAvg = chart_context.getResources().getString(R.string.chart_avg)+"0";
						else
                            showAvg =  chart_context.getResources().getString(R.string.chart_avg)+String.format("%3.0f(%%)",AvgYRange);
						break;
					default :
						thisMaxvalue = (thisSmardo.MaxD1);
						AvgYRange = (float)thisSmardo.TotD1/(float)thisSmardo.TotMIN;
						showMax = String.format("Max:%3.0f(\u00b5g/m\u00b3)",thisMaxvalue);
						if (Double.isNaN(AvgYRange)){
                            showAvg =chart_context.getResources().getString(R.string.chart_avg)+"0";
                        }
						else{
                            showAvg = chart_context.getResources().getString(R.string.chart_avg)+String.format("%3.2f(\u00b5g/m\u00b3)",AvgYRange);
                        }
						break;
				}
				break;



			// The power strip only swaps the background drawable before sharing the plug cases
			// below.
			case Constant.SmardoType_PowerStrip :
				drawSet=R.drawable.sps288_db_chartbk;
				// The strip's readings are a plug's: it falls through to them.
			default:
				switch(SelIVW)
				{
					case Constant.tickerItem_Watt : 	// W
						thisMaxvalue = (thisSmardo.MaxD3/100);
						AvgYRange = (float)thisSmardo.TotD3/(float)thisSmardo.TotMIN/100.0f;
						showMax = String.format("Max:%3.2f(W)",(float)thisMaxvalue);
						if (Double.isNaN(AvgYRange))
                            showAvg = chart_context.getResources().getString(R.string.chart_avg)+"0"+"(W)";
						else
                            showAvg =  chart_context.getResources().getString(R.string.chart_avg) +String.format("%3.2f(W)",AvgYRange);
						break;
					case Constant.tickerItem_V : 	// V
						thisMaxvalue = (thisSmardo.MaxD2/1000);
						AvgYRange = (float)thisSmardo.TotD2/(float)thisSmardo.TotMIN/1000.0f;
						showMax = String.format("Max:%3.2f(V)",(float)thisMaxvalue);
						if (Double.isNaN(AvgYRange))
                            showAvg = chart_context.getResources().getString(R.string.chart_avg)+"0"+"(V)";
						else
                            showAvg =  chart_context.getResources().getString(R.string.chart_avg)+String.format("%3.2f(V)",AvgYRange);
						break;
					case Constant.tickerItem_I : 	// A
						// Current is stored in ten-thousandths, e.g. MaxD1 = 25000 shows
						// Max:2.500(A).
						thisMaxvalue = (thisSmardo.MaxD1);
						thisMaxvalue /=10000.0f;
						AvgYRange = (float)thisSmardo.TotD1/(float)thisSmardo.TotMIN/10000.0f;
						showMax = String.format("Max:%3.3f(A)",thisMaxvalue);
						if (Double.isNaN(AvgYRange))
                            showAvg = chart_context.getResources().getString(R.string.chart_avg)+"0"+"(A)";
						else
                            showAvg =  chart_context.getResources().getString(R.string.chart_avg)+String.format("%3.3f(A)",AvgYRange);
						break;
					// Energy and cost only set the axis maximum, unscaled; their labels stay empty
					// and AvgYRange stays 0.
					case Constant.tickerItem_E : 	// kWh
						thisMaxvalue = thisSmardo.MaxD3;
						break;
					case Constant.tickerItem_cost : 	// cost
						thisMaxvalue = thisSmardo.MaxD3;
						break;
				}

				break;
		}

		holder.chart.setBackgroundResource(drawSet);

		holder.Leftxt.setText(showMax);
		holder.Rightxt.setText(showAvg);

		dm2 = convertView.getResources().getDisplayMetrics();

		// The series are added empty before the chart view is built; the view keeps references to
		// the dataset and renderer, so filling them later changes what it draws.
		XYSeries NO2Series = new XYSeries("Avg");
		XYSeries NO1Series = new XYSeries("Data");
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();;
		XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer incomeRenderer = new XYSeriesRenderer();
		XYSeriesRenderer avgRenderer = new XYSeriesRenderer();


		dataset.addSeries(NO2Series);
		dataset.addSeries(NO1Series);

        incomeRenderer.setColor(Color.parseColor("#333333"));

        avgRenderer.setColor(Color.parseColor("#40b3e2"));

		// Scales like the bar chart's labels but with a 22/960 factor, and also capped at 36.
		int LabTxtsize = (dm2.heightPixels*22)/960;

		if(LabTxtsize>36 ) LabTxtsize = 36 ;

		multiRenderer.setLabelsTextSize (LabTxtsize);
		multiRenderer.setAxisTitleTextSize((dm2.heightPixels*24)/960);
		// Alpha 0 makes the margins fully transparent.
		multiRenderer.setMarginsColor(Color.argb(0x00, 0xff, 0x00, 0x00));
		multiRenderer.setShowGrid(true);
		multiRenderer.setZoomEnabled(false,false);
		multiRenderer.setZoomButtonsVisible(false);
		multiRenderer.setExternalZoomEnabled(false);
		multiRenderer.setShowLegend(false);
		multiRenderer.setShowCustomTextGrid(false);
		multiRenderer.setPanEnabled(false,false);
		multiRenderer.setYLabels(4);
		multiRenderer.setXLabels(0);

		multiRenderer.setXLabelsAlign(Paint.Align.LEFT);
		multiRenderer.setYLabelsAlign(Paint.Align.RIGHT,0);
		multiRenderer.setTextTypeface("sans_serif", Typeface.BOLD);
		multiRenderer.setAxesColor(Color.WHITE);
        if (dm2.widthPixels > 720 )
            multiRenderer.setMargins(new int[]{20, 100, 1, 100});
        else
            multiRenderer.setMargins(new int[]{25, 40, 1, 38});

        multiRenderer.setXLabelsColor(Color.parseColor("#333333"));
        multiRenderer.setYLabelsColor(0,Color.parseColor("#333333"));


		multiRenderer.addSeriesRenderer(incomeRenderer);
		multiRenderer.addSeriesRenderer(avgRenderer);

		multiRenderer.setAntialiasing(false);

		GraphicalView chartView = ChartFactory.getLineChartView(convertView.getContext(), dataset,multiRenderer);
		holder.chart.addView(chartView);

        // ChartParameter keeps only the row drawn last, so scrolling does not pile up charts.
        ChartParameter.clear();
        Map<String , Object> map = new HashMap<String ,Object>();
        map.put("XYSeries2", NO2Series);
        map.put("XYSeries", NO1Series);
        map.put("XYMultipleSeriesDataset", dataset);
        map.put("XYMultipleSeriesRenderer",multiRenderer);
        map.put("XYSeriesRenderer", incomeRenderer);
        map.put("GraphicalView",chartView);
        ChartParameter.add(map);

		// Both series are detached and emptied so they can be refilled and re-added with the data
		// series first, which pairs it with the dark grey renderer and the average with the blue
		// one.
		dataset.removeSeries(NO2Series);
		NO2Series.clear();
		dataset.removeSeries(NO1Series);
		NO1Series.clear();

		multiRenderer.clearXTextLabels();

		double getTmp = 0.0f;

		// An extra (0, 0) point starts the data series at the start of the axis, ahead of the
		// first reading, so the line is not drawn back to it.
		if (currMTDBs.size() != 0)
			NO1Series.add(0, 0);
		for (i=0; i<currMTDBs.size(); i++) {

			MeterDB getMTtmp;

			getMTtmp = currMTDBs.get(i);

			switch(thisSmardoType)
			{
				case Constant.SmardoType_YingRuiAirFilter :
					switch(SelIVW)
					{
						case 1 :
							getTmp = getMTtmp.toAPD2double();
							break;
						case 2 :
							getTmp = getMTtmp.toAPD3double();
							break;
						default :
							getTmp = getMTtmp.toAPD1double();
							break;
					}
					break;


				default:
					switch(SelIVW)
					{
						case Constant.tickerItem_Watt : 	// W
							getTmp = getMTtmp.toWdouble();
							break;
						case Constant.tickerItem_V : 	// V
							getTmp = getMTtmp.toVdouble();
							break;
						case Constant.tickerItem_I : 	// A
							getTmp = getMTtmp.toIdouble();
							break;
						case Constant.tickerItem_E : 	// kWh
							getTmp = getMTtmp.toEdouble();
							break;
					}

					break;
			}

			// The average is drawn as a flat line with one point per reading index.
			NO2Series.add(i, AvgYRange);
			NO1Series.add(i, getTmp);
		}

		// After the loop i equals the number of readings. Tick positions use integer division:
		// with 100 readings and maxnum 15 the empty ticks fall at 6, 13, 20 and so on, the end
		// label at 100*14/15 = 93, and a final empty tick at 99.
		if (currMTDBs.size() != 0) {

			multiRenderer.addXTextLabel(0.0, XLabel_start);
				// Empty tick labels spread over maxnum steps; the end label sits at endLabelIndex
				int maxnum = 15;
				int endLabelIndex = 14;
				// selDate 0 uses 50 steps with the end label at 40 on screens narrower than 500 px
				// and at 46 otherwise; selDate 3 uses 10 steps ending at 9; other values keep 15
				// and 14.
				switch(selDate)
				{
					case 0 :
						maxnum = 50;
						System.out.println("heigh="+dm2.heightPixels+", width="+dm2.widthPixels);
						if (dm2.widthPixels < 500)
						{
							endLabelIndex = 40;
							break;
						}
						else
						{
							endLabelIndex = 46;
							break;
						}
					case 3 :
						maxnum = 10;
						endLabelIndex = 9;
						break;
				}
				for (j=1; j<maxnum; j++ )
					multiRenderer.addXTextLabel(i*j/maxnum, "");
			  multiRenderer.addXTextLabel(i*endLabelIndex/maxnum, XLabel_end);
			  multiRenderer.addXTextLabel(i-1, "");
		}
		dataset.addSeries(NO1Series);
		dataset.addSeries(NO2Series);
		// The y-axis runs from 0 to 1.3 times the max chosen in the switch above.
		multiRenderer.setYAxisMin(drawRangeMin);
		multiRenderer.setYAxisMax(thisMaxvalue*1.3);

		// The view was created before its data was filled, so it is invalidated and repainted to
		// draw the new points.
		chartView.invalidate();
		dm2 = convertView.getResources().getDisplayMetrics();

		// Screens taller than 1080 px get a height of 300/840 of the screen, e.g. 1920 px gives
		// 685; the rest get 300 px.
		if ( dm2.heightPixels > 1080) {
			holder.chart.setMinimumHeight((dm2.heightPixels * 300) / 840);
		} else
		{
		   holder.chart.setMinimumHeight(300);
		}
		chartView.repaint();
		return convertView;
	}

	/**
	 * Holds the chart container and the two labels found in the scatterplotchart layout.
	 */
	public final class ViewHolder {
		public LinearLayout chart;
		public ProgressBar pBar;
		public TextView Leftxt;
		public TextView Rightxt;
	}

}
