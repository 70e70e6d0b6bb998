package com.pellavio.gpslockprime.model;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Groups the views for one satellite row (container, label, two progress bars, a second label and
 * a label background) so they can be handed around as one object.
 */
public class GSat {
	public LinearLayout sat;
	public TextView txt;	
	public ProgressBar bar;
	public ProgressBar fbar;
	public TextView pr;
	
	public LinearLayout txtbg;
	

	/**
	 * Takes pr before fbar, unlike the field order.
	 */
	public static GSat getGSat(LinearLayout sat, TextView txt,ProgressBar bar,TextView pr,ProgressBar fbar, LinearLayout txtbg)
	{
		GSat gs = new GSat();
		gs.sat = sat;
		gs.txt = txt;	
		gs.bar = bar;
		gs.fbar = fbar;
		gs.pr = pr;
		gs.txtbg = txtbg;
		return gs;
	}
}
