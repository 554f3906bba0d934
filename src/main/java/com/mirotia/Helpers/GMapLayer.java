/*
 * Describes a map overlay layer: a display name, a plain URL, a formatted tile URL, a flag saying
 * whether the layer is drawn from tiles, and a Google Maps TileOverlay slot. It also keeps a list
 * of legend entries. Each entry is either a color swatch (title plus hex color) or an image (title
 * plus resource id), told apart by LegendInfo.isImage. equals compares two layers by whichever URL
 * fits their tile mode, ignoring case.
 */
package com.mirotia.Helpers;

import java.util.ArrayList;

public class GMapLayer {
	private String strName="";
	private String strURL="";
	private String strTileURL="";
	private boolean isTileSetup=false;
	/**
	 * Starts null in the constructors and changes only through setThisLayer.
	 */
	private com.google.android.gms.maps.model.TileOverlay thisLayer=null;

	/* The Legend information */
	public class LegendInfo {
		private String title;
		private String hexColor;

		private boolean isImage;
		/**
		 * The no-arg constructor sets -1, but the color constructor leaves the int default of 0,
		 * so test isImage rather than resId to tell the two kinds apart.
		 */
		private int resId;


		public LegendInfo() {
			this.title = "";
			this.hexColor = "";

			this.resId=-1;
			this.isImage = false;
		}

		public LegendInfo(String colorTitle, String layerHexColor) {
			this.title = colorTitle;
			this.hexColor = layerHexColor;
			this.isImage = false;
		}

		public LegendInfo(String colorTitle,int inResId) {
			this.title = colorTitle;
			this.resId = inResId;
			this.isImage = true;
		}


		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getHexColor() {
			return hexColor;
		}

		public void setHexColor(String hexColor) {
			this.hexColor = hexColor;
		}

		public int getResId() {
			return resId;
		}

		public void setResId(int inResId) {
			this.resId = inResId;
		}

		public boolean isImage() {
			return isImage;
		}

		public void setImage(boolean isImage) {
			this.isImage = isImage;
		}
	}

	private ArrayList<LegendInfo> lInfo = null;

	/**
	 * -1 until setLegendViewId assigns a view id.
	 */
	private int legendViewId = -1;

	public GMapLayer() {
		this.strName = "";
		this.strURL = "";
		this.strTileURL = "";
		this.isTileSetup = false;
		this.thisLayer=null;

		this.lInfo = new ArrayList<LegendInfo>();

		this.legendViewId = -1;
	}

	/**
	 * Replaces the empty list made by the delegated constructor with the caller's list itself, so
	 * later addLegendItem calls append to that same list.
	 */
	public GMapLayer(String layerName,String layerURL,String formattedTileURL,boolean isUsingTiles,ArrayList<LegendInfo> layerLegendData) {
		this(layerName,layerURL,formattedTileURL,isUsingTiles);

		this.lInfo = layerLegendData;
	}

	public GMapLayer(String layerName,String layerURL,String formattedTileURL,boolean isUsingTiles) {
		this.strName = layerName;
		this.strURL = layerURL;
		this.strTileURL=formattedTileURL;
		this.isTileSetup=isUsingTiles;

		this.lInfo = new ArrayList<LegendInfo>();

		this.legendViewId = -1;
	}

     /**
      * True only when both objects are tile layers whose tile URLs match ignoring case, or both
      * are non-tile layers whose plain URLs match ignoring case. For example, tile layers with
      * tile URLs "A/{z}" and "a/{z}" are equal even if their plain URLs differ, and a tile layer
      * never equals a non-tile layer.
      */
     @Override
     public boolean equals(Object obj) {
         boolean res = false;
         GMapLayer rhs;

         if (obj instanceof GMapLayer) {
             if (obj == this) {
                 res = true;
             } else {
                 rhs = (GMapLayer) obj;
                 // tile layers match on the tile URL, other layers on the plain URL
                 res = (rhs.getStrTileURL().equalsIgnoreCase(this.getStrTileURL()) && rhs.isTileSetup() && this.isTileSetup()
                         ||
                         rhs.getStrURL().equalsIgnoreCase(this.getStrURL()) && ! rhs.isTileSetup() && ! this.isTileSetup());
             }
         }
         return res;
     }

	public void addLegendItem(String layerColorTitle, String layerHexColor) {
		this.lInfo.add(new LegendInfo(layerColorTitle,layerHexColor));
	}

	public void addLegendItem(String layerColorTitle,int resId) {
		this.lInfo.add(new LegendInfo(layerColorTitle,resId));
	}

	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}

	public String getStrURL() {
		return strURL;
	}

	public void setStrURL(String strURL) {
		this.strURL = strURL;
	}

	public String getStrTileURL() {
		return strTileURL;
	}

	public void setStrTileURL(String strTileURL) {
		this.strTileURL = strTileURL;
	}

	public boolean isTileSetup() {
		return isTileSetup;
	}

	public void setTileSetup(boolean tileSetup) {
		isTileSetup = tileSetup;
	}

	public com.google.android.gms.maps.model.TileOverlay getThisLayer() {
		return thisLayer;
	}

	public void setThisLayer(com.google.android.gms.maps.model.TileOverlay thisLayer) {
		this.thisLayer = thisLayer;
	}

	public ArrayList<LegendInfo> getlInfo() {
		return lInfo;
	}

	public void setlInfo(ArrayList<LegendInfo> lInfo) {
		this.lInfo = lInfo;
	}

	public int getLegendViewId() {
		return legendViewId;
	}

	public void setLegendViewId(int legendViewId) {
		this.legendViewId = legendViewId;
	}
}
