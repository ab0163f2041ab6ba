package cn.dorvemex.android.babyplan.ui.order;

import cn.dorvemex.android.babyplan.R;

/**
 * Constants of the command screens.
 */
public class OrderConstant {

	/** The command's picture on its setting screen, in the order of OrderGridViewAdapter.ITEM_NAME. */
	public static final int[] DETATIL_ICON_RES = {R.drawable.icon_order_wash, R.drawable.icon_order_eat,
			R.drawable.icon_order_sleep, R.drawable.icon_order_play, R.drawable.icon_order_toilet,
			R.drawable.icon_order_bath, R.drawable.icon_order_cleanup, R.drawable.icon_order_drink,
			R.drawable.icon_order_shutdown, R.drawable.icon_order_medicine, R.drawable.icon_order_do_homework,
			R.drawable.icon_order_school, R.drawable.icon_order_fruit};
}
