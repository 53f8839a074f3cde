package com.soltano.uinventory.content;

/**
 * Inventory item for local services.
 * 
 */
public class InventoryLocalService {
	
}
