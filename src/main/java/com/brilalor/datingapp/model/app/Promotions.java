/*
 * Gson fills the style block and two lists of MarketApplication entries, trending and normal;
 * absent keys leave these fields null.
 */
package com.brilalor.datingapp.model.app;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Promotions {
	@SerializedName("application")
	public Style style;
	@SerializedName("trending_applications")
	public ArrayList<MarketApplication> trending;
	@SerializedName("normal_applications")
	public ArrayList<MarketApplication> normal;
}
