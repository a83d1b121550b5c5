/*
 * Labels returned by GoogleIAB.CheckPurchaseItem; none marks an ID that is in no product list.
 */
package com.SoldaLor.GirlFriend;

enum ProductType {
	managed,
	unmanaged,
	subscription,
	none
}
