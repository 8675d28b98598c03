package com.sytalin.datapush.ui.internal.actions;

import com.dornelix.general.ui.api.actions.OpenURLAction;

/**
 * The Class AboutDataPushAction opens the DataPush web page.
 */
public class AboutDataPushAction extends OpenURLAction {

		/**
		 * Opens a fixed DataPush page through the inherited URL action.
		 */
		public AboutDataPushAction() {
				super("http://www.product-site.example/datapush");
		}

	}
