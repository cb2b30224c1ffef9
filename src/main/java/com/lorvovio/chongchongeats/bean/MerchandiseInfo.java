package com.lorvovio.chongchongeats.bean;

/**
 * One item of the game's shop, as the game sends it in JSON; Gson fills the fields by name.
 */
public class MerchandiseInfo {

	/** The shop's id of the item. */
	public String id;
	/** What the buyer sees on the WeChat order. */
	public String name;
	/** The price in fen (hundredths of a yuan). */
	public int price;
}
