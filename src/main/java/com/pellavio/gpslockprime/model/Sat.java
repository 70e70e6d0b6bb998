/*
 * Holds one satellite's number, fix flag and signal power, and turns them into "name|fix|power"
 * text and back. For example, "12|true|33.5" parses to 12, true and 33.5.
 */
package com.pellavio.gpslockprime.model;

import java.util.regex.Pattern;

public class Sat {
	private static final String DELIMETER = "|"; 
	private int name = -1;
	private boolean fix = false;
	private float power = 0.0f;
	
	public int getName() 	{  return name;  }
	public boolean isFix() 	{ return fix; }
	public float getPower() {  return power; }
	
	public Sat(int n, boolean fix, float power) {	
		this.name = n;
		this.fix = fix;
		this.power = power;
	}
	
	public Sat(String s) {
		// the delimiter is a regex metacharacter, so match it literally
		final String[] satSplit = s.split(Pattern.quote(DELIMETER));
		// Text that does not split into exactly three parts leaves the defaults -1, false and 0.0.
		// A number that fails to parse keeps any fields set before it. Any fix text other than
		// "true", in any case, gives false.
		if (satSplit.length == 3) {
            try {
                this.name = Integer.parseInt(satSplit[0]);
                this.fix = Boolean.parseBoolean(satSplit[1]);
                this.power = Float.parseFloat(satSplit[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	public String toString() {
		return Integer.toString(name) + DELIMETER + Boolean.toString(fix)
				+ DELIMETER + Float.toString(power);
	}
	

}
