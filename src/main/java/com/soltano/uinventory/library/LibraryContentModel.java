package com.soltano.uinventory.library;

import com.soltano.uinventory.content.InventoryItem;

public class LibraryContentModel {

    protected static final String IMAGE_SOURCE = "g:image-src";
    protected static final String IMAGE_SOURCE_2D = "g:fillSource";
    
    protected static final String ELEM_PROP = "property";

    /**
     * Initialize/update an inventory item with related composite meta data
     * 
     * @param itemResource
     *            inventory item to update
     * @param user
     *            composite creator in metadata
     * @param tags
     *            composite search tags in metadata
     * @param description
     *            composite description in metadata
     */
    public void updateCompositeMetaData(final InventoryItem itemResource, final String user,
            final String tags, final String description) {
        // Set properties
        itemResource.setAuthor(user);
        // User, tags and description are handed to the item exactly as given, with no null or
        // empty check in this method.
        itemResource.setTags(tags);
        itemResource.setDescription(description);
    }
}
