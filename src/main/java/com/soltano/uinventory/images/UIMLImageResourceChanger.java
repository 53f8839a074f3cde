package com.soltano.uinventory.images;

import com.soltano.core.util.workbench.WorkbenchHelper;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * Change of images that are used in a UIML.
 * On each change, the image is renamed inside the current project and a copy
 * with the new name is saved on the destination path.
 */
public class UIMLImageResourceChanger {

	/**
	 * Project location, set again on each copyImageResources call. rewriteFileResource resolves
	 * image names against it.
	 */
	private File projectDir;
	
	public UIMLImageResourceChanger(){};
	
	private String destPath;
	
	/**
	 * New names of the originals already renamed and deleted, so a later reference to the same
	 * file takes the same new name.
	 */
	private Map<File, String> renamed = new HashMap<File, String>();
	
	/**
	 * Rewrites every image reference in the UIML in place: image properties first, then table
	 * cells and header icons. When there is no current project, or its location is not an existing
	 * directory, it returns before any element or file is touched.
	 */
	public void copyImageResources(UIML uiml, String path, String destPath) throws ModelException, IOException{
		this.destPath = destPath;

		// Get Models directory.
		IProject project = WorkbenchHelper.getInstance().getCurrentProject();
		if(project == null){
			return;
		}
		this.projectDir = new File(project.getLocationURI());
		if(!projectDir.exists() || !projectDir.isDirectory()){
			return;
		}
		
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
				
				if(valueString != null)
					updateElementImageValue(property, valueString);
			}
		}
	}
	
	/**
	 * The new file name is the element handle's string form. The value is always overwritten with
	 * the returned name, which equals oldValue when no file was renamed. Elements other than
	 * Property and Constant are left untouched.
	 */
	private void updateElementImageValue(IElement element, String oldValue) throws ModelException, IOException{
		String newValue;
		if(element instanceof Property){
			Property property = (Property)element;
			newValue = rewriteFileResource(oldValue, property.getHandle().toString());
			property.setValue(newValue);
		} else if(element instanceof Constant){
			Constant constant = (Constant)element;
			newValue = rewriteFileResource(oldValue, constant.getHandle().toString());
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
	
	/**
	 * Only String values are rewritten, and unlike the image-src properties, a leading "./" is
	 * kept.
	 */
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
								updateElementImageValue(cell, cellValueString);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Esta operación tiene tres elementos:
	 * <ul>
	 * <li> Copiar la imagen en el proyecto con el nuevo nombre.
	 * <li> Copiar la imagen a la ruta destino con el nuevo nombre.
	 * <li> Borrar la imagen original si ambas copias se han hecho.
	 * </ul>
	 * 
	 * @param completeName nombre original de la imagen, incluyendo la ruta relativa desde el 
	 * proyecto. P.ej: "/imagenes/bateria00.png"
	 * @param concatString (String) Cadena que sustituye al nombre del archivo, conservando
	 * la ruta y la extension.
	 * @return (String) nuevo nombre de archivo, incluyendo ruta relativa al proyecto.
	 * @throws IOException 
	 * @throws ModelException 
	 * 
	 * @see UIMLImageResourceCopier#writeFileResource
	 */
	private String rewriteFileResource(String completeName, String concatString) throws ModelException, IOException{
		// If the name climbs out of the project or the file does not exist, the name is returned
		// unchanged and no file is touched.
		String newName = completeName;
		File originalFile = new File(projectDir, completeName);
		if(renamed.containsKey(originalFile)){
			return renamed.get(originalFile);
		}
		if(isWithinBase(completeName) && originalFile.exists()){
			/* Create a new copy (of the file) on the destination path. */
			// Find the name of the file.
			int nameLastSlash = completeName.lastIndexOf("/");
			// For example, "/imagenes/bateria00.png" with handle "h1" gives path "/imagenes/",
			// extension ".png" and new name "/imagenes/h1.png". A name without "/" gets an empty
			// path, and a file name without "." an empty extension.
			int extLastPoint = completeName.lastIndexOf(".");
			String path = completeName.substring(0, nameLastSlash+1);
			String extension = extLastPoint > nameLastSlash ? completeName.substring(extLastPoint) : "";
			newName = path + concatString + extension;
			// The handle text may contain separators or "..", so the built name is checked again
			// before anything is written.
			if(!isWithinBase(newName)){
				return completeName;
			}
			
			// Location of the copy in the resources directory.
			File destFile = new File(destPath);
			File resource = new File(destFile, newName);
			// Creates the destination folders so the copy below can be written.
			resource.getParentFile().mkdirs();
			
			try{
				// Change original name in the project.
				boolean error = false;
				// The renamed copy in the project sits in the original's folder, with the same
				// file name as the destination copy.
				File projectFile = new File(originalFile.getParent(), resource.getName());
				if(!originalFile.equals(projectFile)){
					LibraryUtilities.copyFile(originalFile, projectFile);
				} else {
					// The new name equals the old one, so copying would target the original
					// itself. This is flagged so the original is not deleted.
					error = true;
				}
				
				// Copy file at builds directory.
				if(!originalFile.equals(resource)){
					LibraryUtilities.copyFile(originalFile, resource);
				} else {
					// The same guard applies when the destination path resolves to the original
					// file.
					error = true;
				}
				
				// Delete original file.
				if(!error){
					// The original is removed only after both copies succeeded, since a failing
					// copy throws before this point.
					renamed.put(originalFile, newName);
					if(!originalFile.delete()){
						// Retry the deletion when the VM exits.
						originalFile.deleteOnExit();
					}
				}
			} catch (IOException e){
				throw e;
			}
		}
		return newName;
	}
	
	/**
	 * Walks the segments split on "/" or "\" and fails as soon as ".." climbs above the starting
	 * folder; empty and "." segments do not count. "img/../a.png" passes, while "a/../../b.png"
	 * fails at the second "..".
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
