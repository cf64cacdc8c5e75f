package com.velnedex.android.billing.common.ane;

/**
 * Define in which category is ranked the sku.<br>
 * 
 *
 */
public class ProductType
{
	/**
	 * Category for sku purchase representing coins
	 */ 
	public static final String COINS = "Coins";
	/**
	 * Category for sku purchase representing tickets
	 */
	public static final String TICKETS = "Tickets";
    /**
     * Category for sku purchase representing chips
     */
    public static final String CHIPS = "Chips";

    /**
     * Category for sku purchase representing Pay To Unlock in-game slot
     */
    public static final String PTU_SLOT = "Purchaseableslot";
}
