/*
 * Copies the images a UIML document refers to and points the document at the copies.
 * copyImageResources sets the origin directory and the destination root. It then walks
 * image-source properties and table images in the same way as the path extraction. For each value
 * found, updateElementImageValue asks writeFileResource for a name built from the element's handle
 * and stores that name back on the element.
 */
package com.soltano.uinventory.images;

import com.soltano.dom.IElement;
import com.soltano.dom.INode;
import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.Constant;
import com.soltano.dom.uiml.Part;
import com.soltano.dom.uiml.Property;
import com.soltano.dom.uiml.UIML;
import com.soltano.uinventory.library.LibraryUtilities;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class UIMLImageResourceCopier {

	/**
	 * Image names are resolved against this directory: the parent of the UIML file path given to
	 * copyImageResources.
	 */
	private File uimlOriginDir;
	
	public UIMLImageResourceCopier(){};
	
	private String destPath;
	
	public void copyImageResources(UIML uiml, String path, String destPath) throws ModelException, IOException{
		this.destPath = destPath;
		
		// Both fields must be set before the scans, since writeFileResource reads them for every
		// image found.
		uimlOriginDir = (new File(path)).getParentFile();
		searchImageSrcProperties(uiml);
		checkTableImages(uiml);
	}
	
	private void searchImageSrcProperties(UIML uiml) throws ModelException, IOException{
		List array = uiml.getDescendants(Property.class);
		for(int i=0; i<array.size(); i++){
			Property property = (Property)array.get(i);
			String name = property.getName();
			if(name.equals("g:image-src") || name.equals("g:off-image-src") ||
					name.equals("g:on-image-src") || name.equals("g:fillSource")){
				Object value = property.getValue();
				String valueString = null;
				
				if(value instanceof String){
					valueString = (String)property.getValue();
				} else if(value instanceof Property){
				}
				
				// Try to delete the relative path (To keep the image's name)
				while(valueString != null && valueString.startsWith("./")){
					valueString = valueString.substring(2);
				}
				
				// The stripped name, not the raw value, is what gets resolved and written back.
				if(valueString != null)
					updateElementImageValue(property, valueString);
			}
		}
	}
	
	/**
	 * The element is updated even when writeFileResource returns the old name; an IOException
	 * leaves this element unchanged while earlier ones stay rewritten.
	 */
	private void updateElementImageValue(IElement element, String oldValue) throws ModelException, IOException{
		String newValue;
		if(element instanceof Property){
			Property property = (Property)element;
			newValue = writeFileResource(oldValue, property.getHandle().toString());
			property.setValue(newValue);
		} else if(element instanceof Constant){
			Constant constant = (Constant)element;
			newValue = writeFileResource(oldValue, constant.getHandle().toString());
			constant.setValue(newValue);
		}
	}
	
	private void checkTableImages(UIML uiml) throws ModelException, IOException{
		List<Part> tables = getTables(uiml);
		for(Part table : tables){
			Property contentProperty = table.getProperty("g:content");
			
			if(contentProperty != null){
				Object value = contentProperty.getValue();
				if(value instanceof Constant){
					Constant tableModel = (Constant)value;
					searchTableModel(table, tableModel);
				}
			}
			
			//Table header icons.
			// Ascending icon.
			checkProperty(table, "g:headerSortIconAscending");
			// Descending icon.
			checkProperty(table, "g:headerSortIconDescending");
			// Unsorted icon.
			checkProperty(table, "g:headerSortIconUnsorted");
		}
	}
	
	private void checkProperty(Part part, String propertyName) throws ModelException, IOException{
		Property property = part.getProperty(propertyName);
		if(property != null){
			Object value = property.getValue();
			if(value != null){
				if(value instanceof String){
					String oldValue = (String)value;
					updateElementImageValue(property, oldValue);
				}
			}
		}
	}
	
	private String getPropertyStringValue(Part part, String propertyName) throws ModelException{
		String propertyValue = "";
		Property property = part.getProperty(propertyName);
		if(property != null){
			Object value = property.getValue();
			if(value != null){
				if(value instanceof String)
					propertyValue = (String)value;
			}
		}
		return propertyValue;
	}
	
	/**
	 * Return every table included in target UIML.
	 * 
	 * @param targetUIML
	 * @return List<Part>
	 */
	private List<Part> getTables(UIML targetUIML){
		List<Part> tableList = new LinkedList<Part>();
		if(targetUIML != null){
			List array = targetUIML.getDescendants(Part.class);
			for(int i=0; i<array.size(); i++){
				Part part = (Part)array.get(i);
				String partClass = part.getPartClass().toLowerCase();
				if(partClass.equals("g:table")){
					tableList.add(part);
				}
			}
		}
		return tableList;
	}
	
	private void searchTableModel(Part table, Constant tableModel) throws ModelException, IOException{
		List columns = tableModel.getChildren();
		//Search the table columns searching for images.
		List parts = table.getDescendants(Part.class);
		for(int i=0; i<parts.size(); i++){
			Part part = (Part)parts.get(i);
			String cellType = getPropertyStringValue(part, "g:cellType").toLowerCase();
			if(cellType.equals("image")){
				searchColumn(part, columns);
			}
		}
	}
	
	private  void searchColumn(Part column, List<? extends INode> columns) throws ModelException, IOException{
		String modelindex = getPropertyStringValue(column, "g:modelindex");
		if(!modelindex.equals("")){
			int columnIndex = Integer.parseInt(modelindex);
			if(columnIndex >= 0 && columnIndex < columns.size()){
				Constant cellColumn = (Constant)columns.get(columnIndex);
				List children = cellColumn.getChildren();
				for(int i=0; i<children.size(); i++){
					Constant cell = (Constant)children.get(i);
					Object cellValue = cell.getValue();
					if(cellValue != null){
						if(cellValue instanceof String){
							String cellValueString = (String)cellValue;
							if(!cellValueString.equals("")){
								// Each cell is handled separately, so one path in two cells yields
								// two copies named after each cell's handle.
								updateElementImageValue(cell, cellValueString);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Copies the file twice under the new name only when the name stays inside uimlOriginDir and
	 * the file exists; otherwise it returns the name unchanged. The original is left in place.
	 */
	private String writeFileResource(String completeName, String concatString) throws ModelException, IOException{
		String newName = completeName;
		File originalFile = new File(uimlOriginDir, completeName);
		if(isWithinBase(completeName) && originalFile.exists()){
			/* Create a new copy (of the file) on the destination path. */
			// Find the name of the file.
			int nameLastSlash = completeName.lastIndexOf("/");
			// For example, "/imagenes/bateria00.png" with handle "h1" gives path "/imagenes/" and
			// new name "/imagenes/h1.png". A file name without "." gets an empty extension.
			int extLastPoint = completeName.lastIndexOf(".");
			// A name without "/" gives an empty path, so "logo.png" with handle "h1" becomes
			// "h1.png"; the extLastPoint > nameLastSlash test keeps a dot in a directory, as in
			// "img.d/logo", from being read as an extension.
			String path = completeName.substring(0, nameLastSlash+1);
			String extension = extLastPoint > nameLastSlash ? completeName.substring(extLastPoint) : "";
			newName = path + concatString + extension;
			// The handle text becomes part of the path, so the new name is checked again; if it
			// would climb above the base, the original name is kept and nothing is copied.
			if(!isWithinBase(newName)){
				return completeName;
			}
			
			// Location of the copy in the resources directory.
			File destFile = new File(destPath);
			File resource = new File(destFile, newName);
			// Creates any missing directories of the relative path under destPath.
			resource.getParentFile().mkdirs();
			
			try{
				// Copy file with the new name next to the original.
				File originFolderCopy = new File(originalFile.getParent(), resource.getName());
				// Only the final name is used, so this copy lands beside the original.
				LibraryUtilities.copyFile(originalFile, originFolderCopy);
				
				// Copy file at builds directory.
				LibraryUtilities.copyFile(originalFile, resource);
			} catch (IOException e){
				// The IOException propagates out of copyImageResources, ending the run.
				throw e;
			}
		}
		return newName;
	}
	
	/**
	 * Counts depth over segments split on "/" or "\": ".." goes up, empty and "." segments are
	 * ignored, others go down. It fails once depth drops below zero, so "a/../b" passes and
	 * "a/../../b" fails.
	 */
	private static boolean isWithinBase(String name){
		int depth = 0;
		for(String segment : name.split("[/\\\\]")){
			if(segment.equals("..")){
				if(--depth < 0){
					return false;
				}
			} else if(!segment.isEmpty() && !segment.equals(".")){
				depth++;
			}
		}
		return true;
	}
}
