/*
 * Builds a UIML document whose head holds three meta entries (service URL, description and source)
 * and whose template carries the alias. It then saves that document through a workspace job and
 * checks the saved file into the library the job reports. Pass createWSDLItem's result to
 * writeUIMLFile; library and newFile are filled only by writeUIMLFile.
 */
package com.soltano.uinventory.client;

import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.Head;
import com.soltano.dom.uiml.Meta;
import com.soltano.dom.uiml.UIML;
import com.soltano.dom.uiml.UIMLDocument;
import com.soltano.dom.uiml.UIMLElementFactory;
import com.soltano.dom.uiml.impl.UIMLDocumentImpl;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.content.InventoryService;
import com.soltano.uinventory.content.SaveServiceJob;
import com.soltano.uinventory.library.Library;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ServiceCreator {

	private String URL;
	private String serviceDescription;
	private String alias;
	private Library library;
	private String newFile;
	private String WSDLSource;
	
	public ServiceCreator(String url, String serviceDescription,String alias, String WSDLSource)
	{
		this.alias=alias;
		this.URL = url;
		this.serviceDescription = serviceDescription;
		this.WSDLSource = WSDLSource;
	}
	
	/**
	 * The meta elements are created under the head and the template under the root; the returned
	 * document is the one the root was created for.
	 */
	public UIMLDocument createWSDLItem() throws ModelException
	{
		UIMLDocumentImpl uiml = new UIMLDocumentImpl();
		UIML uimlRoot = (UIML)UIMLElementFactory.createUIML(uiml);
		
		Head header = UIMLElementFactory.createHead(uimlRoot);
		
	
		Meta urlMeta = UIMLElementFactory.createMeta(header);
		urlMeta.setName(InventoryService.SERVICE_URL_META_NAME);
		urlMeta.setContent(URL);
		
		Meta sdMeta = UIMLElementFactory.createMeta(header);
		sdMeta.setName(InventoryService.SERVICE_DESCRIPTION_META_NAME);
		sdMeta.setContent(serviceDescription);
		
		Meta sourceMeta=UIMLElementFactory.createMeta(header);
		sourceMeta.setName(InventoryService.SERVICE_SOURCE_META_NAME);
		sourceMeta.setContent(WSDLSource);
		
		UIMLElementFactory.createTemplate(uimlRoot).setAlias(alias);
		
		return uiml;		
		

	}
	
	
	/**
	 * Returns true only when the save job reports both a file name and a library and checkin
	 * returns an item; any exception is printed and the result stays false.
	 */
	public boolean writeUIMLFile(UIMLDocument uiml) {
	 
	   boolean  creationFlag=false;
		
		try {
			
				SaveServiceJob saveServiceJob = new SaveServiceJob(uiml) ;
		try {
				// run executes the job in the workspace with a no-op progress monitor; the library
				// and file name are read from the job only after it returns.
				ResourcesPlugin.getWorkspace().run(saveServiceJob , new NullProgressMonitor());  // saves to the workspace
				this.library = saveServiceJob .getLibrary();
				this.newFile = saveServiceJob .getNewFileName();
					if(newFile !=null && library !=null)
					{	
						InventoryService service=new InventoryService(newFile, library);
						InventoryItem temp=service.checkin(library, newFile);
						// Marked dirty whether or not checkin returned an item.
						service.setDirty();
						 if (temp != null)
						 {
							 creationFlag=true;
							 }
					}
					
	   } catch (CoreException e) {
		e.printStackTrace();
		}

		    }catch (Exception e) {
			e.printStackTrace();
		}
		return creationFlag;
		   }
		
		
	
}
