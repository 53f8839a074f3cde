/*
 * Collects the image paths a UIML document refers to, without changing the document. getUIMLImages
 * merges two scans into one set. One scan covers Property descendants named as image sources. The
 * other covers table parts: their header sort icons, plus the cells of model columns that
 * image-type column parts point to by index.
 */
package com.soltano.uinventory.images;

import com.soltano.dom.INode;
import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.Constant;
import com.soltano.dom.uiml.Part;
import com.soltano.dom.uiml.Property;
import com.soltano.dom.uiml.UIML;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class UIMLImageExtractor {
	/**
	 * Returns a set with the paths of all the images used in the UIML.
	 * 
	 * @param uiml
	 * @return Set<String>
	 * @throws ModelException
	 */
	public Set<String> getUIMLImages(UIML uiml) throws ModelException{
		// A set is used so that a path referenced by several elements, or by both a property and a
		// table, is reported once.
		Set<String> imageNames = new HashSet<String>();
		// Search img.
		imageNames.addAll(searchImageSrcProperties(uiml));
		// Search tables.
		imageNames.addAll(getAllTableImages(uiml));
		return imageNames;
	}
	
	private Set<String> searchImageSrcProperties(UIML uiml) throws ModelException{
		Set<String> imageNames = new HashSet<String>();
		// Scans the Property descendants of the whole document, so image properties at any depth
		// are found.
		List array = uiml.getDescendants(Property.class);
		for(int i=0; i<array.size(); i++){
			Property property = (Property)array.get(i);
			String name = property.getName();
			// Names are matched exactly and case-sensitively against the four image-source names.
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
					// Every leading "./" is stripped, so "././img/a.png" becomes "img/a.png" and
					// merges with the same path written without the prefix.
					valueString = valueString.substring(2);
				}
				
				// Values that are not Strings leave valueString null and add nothing.
				if(valueString != null)
					imageNames.add(valueString);
			}
		}
		return imageNames;
	}
	
	private Set<String> getAllTableImages(UIML uiml) throws ModelException{
		Set<String> imageNames = new HashSet<String>();
		List<Part> tables = getTables(uiml);
		for(Part table : tables){
			Property contentProperty = table.getProperty("g:content");
			
			if(contentProperty != null){
				Object value = contentProperty.getValue();
				// Only a Constant content value is read as a table model; other content adds no
				// cell images, though the header icons below are still read.
				if(value instanceof Constant){
					Constant tableModel = (Constant)value;
					imageNames.addAll(searchTableModel(table, tableModel));
				}
			}
			
			//Table header icons.
			// Ascending icon.
			String headerSortIconAscending = getPropertyStringValue(table, "g:headerSortIconAscending");
			// An empty result stands for a missing, null or non-String property; these icon paths
			// are added as stored, with no "./" stripping.
			if(!headerSortIconAscending.equals(""))
				imageNames.add(headerSortIconAscending);
			// Descending icon.
			String headerSortIconDescending = getPropertyStringValue(table, "g:headerSortIconDescending");
			if(!headerSortIconDescending.equals(""))
				imageNames.add(headerSortIconDescending);
			// Unsorted icon.
			String headerSortIconUnsorted = getPropertyStringValue(table, "g:headerSortIconUnsorted");
			if(!headerSortIconUnsorted.equals(""))
				imageNames.add(headerSortIconUnsorted);
		}
		return imageNames;
	}
	
	/**
	 * Returns the String value, or "" when the property is absent, null or not a String, so
	 * callers can test for "" alone.
	 */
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
				// The part class is lowered before comparing, so "G:Table" also counts as a table.
				String partClass = part.getPartClass().toLowerCase();
				if(partClass.equals("g:table")){
					tableList.add(part);
				}
			}
		}
		return tableList;
	}
	
	private Set<String> searchTableModel(Part table, Constant tableModel) throws ModelException{
		Set<String> imageNames = new HashSet<String>();
		
		// The children of the model Constant are the columns, picked by position through a column
		// part's g:modelindex.
		List columns = tableModel.getChildren();
		//Search the table columns searching for images.
		List parts = table.getDescendants(Part.class);
		for(int i=0; i<parts.size(); i++){
			Part part = (Part)parts.get(i);
			String cellType = getPropertyStringValue(part, "g:cellType").toLowerCase();
			if(cellType.equals("image")){
				imageNames.addAll(searchColumn(part, columns));
			}
		}
		
		return imageNames;
	}
	
	private  Set<String> searchColumn(Part column, List<? extends INode> columns) throws ModelException{
		Set<String> imageNames = new HashSet<String>();
		
		String modelindex = getPropertyStringValue(column, "g:modelindex");
		if(!modelindex.equals("")){
			// A non-numeric index makes parseInt throw NumberFormatException; with three columns,
			// "2" selects the last one and "3" is ignored.
			int columnIndex = Integer.parseInt(modelindex);
			if(columnIndex >= 0 && columnIndex < columns.size()){
				// The column and each of its cells are cast to Constant, and every non-empty
				// String cell value is taken as an image path.
				Constant cellColumn = (Constant)columns.get(columnIndex);
				List children = cellColumn.getChildren();
				for(int i=0; i<children.size(); i++){
					Constant cell = (Constant)children.get(i);
					Object cellValue = cell.getValue();
					if(cellValue != null){
						if(cellValue instanceof String){
							String cellValueString = (String)cellValue;
							if(!cellValueString.equals("")){
								imageNames.add(cellValueString);
							}
						}
					}
				}
			}
		}
		
		return imageNames;
	}
}
