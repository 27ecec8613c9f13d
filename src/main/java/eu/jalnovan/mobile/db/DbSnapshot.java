/*
 * Holds in memory the alerts and the per-language alert text and communication type maps. Each is
 * set by DbHelper's upgrade from version 1 to 2 before the tables are dropped.
 */
package eu.jalnovan.mobile.db;

import eu.jalnovan.mobile.model.core.AlertEntry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the database contents read before an upgrade.
 */
public class DbSnapshot
{
	private ArrayList<AlertEntry> alerts;
	/**
	 * Each map is as returned by DbHelper's loaders, with the language code under key 0 and
	 * descriptions under their ids.
	 */
	private HashMap<Integer, String> alertTextsDe;
	private HashMap<Integer, String> alertTextsNl;
	private HashMap<Integer, String> alertTextsEn;
	private HashMap<Integer, String> commTypesDe;
	private HashMap<Integer, String> commTypesNl;
	private HashMap<Integer, String> commTypesEn;

	/**
	 * This setter is public; the other setters are reachable only within this package.
	 */
	public void setAlerts(ArrayList<AlertEntry> alerts)
	{
		this.alerts = alerts;
	}

	void setAlertTextsDe(HashMap<Integer, String> alertTextsDe)
	{
		this.alertTextsDe = alertTextsDe;
	}

	void setAlertTextsNl(HashMap<Integer, String> alertTextsNl)
	{
		this.alertTextsNl = alertTextsNl;
	}

	void setAlertTextsEn(HashMap<Integer, String> alertTextsEn)
	{
		this.alertTextsEn = alertTextsEn;
	}

	void setCommTypesDe(HashMap<Integer, String> commTypesDe)
	{
		this.commTypesDe = commTypesDe;
	}

	void setCommTypesNl(HashMap<Integer, String> commTypesNl)
	{
		this.commTypesNl = commTypesNl;
	}

	void setCommTypesEn(HashMap<Integer, String> commTypesEn)
	{
		this.commTypesEn = commTypesEn;
	}
}
