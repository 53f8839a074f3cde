/*
 * Downloads the list of marketplace services through a generated web service stub. Each service
 * becomes a three-slot string array of name, WSDL URL and description, kept in a list owned by the
 * singleton. getMarketPlaceAPI clears and refills that list. getWSDLS hands out the same list
 * object, so callers see each refill and read entries by the position constants. Any failure is
 * logged and ends with a single warning dialog.
 */
package com.soltano.uinventory.strikeiron.content;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.uinventory.strikeiron.ws.LicenseInfo;
import com.soltano.uinventory.strikeiron.ws.LicenseInfoE;
import com.soltano.uinventory.strikeiron.ws.RegisteredUserE;
import com.soltano.uinventory.strikeiron.www.GetMarketplaceServices;
import com.soltano.uinventory.strikeiron.www.MarketPlaceService;
import com.soltano.uinventory.strikeiron.www.SIMPSStub;

import java.rmi.RemoteException;
import java.util.ArrayList;

import org.apache.axis2.AxisFault;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class StrikeIronMPAPI {
	
	private static StrikeIronMPAPI instance = null;
	
	private static final String LICENSE_KEY = "YOUR_STRIKEIRON_LICENSE_KEY";
	/**
	 * Every entry has NUMBER_OF_ELEMENTS slots, and none holds null, because null service fields
	 * are stored as "".
	 */
	private ArrayList<String[]> SIWSDLs = new ArrayList<String[]>();
	
	public static final int WSDL_NAME_ARRAY_POSITION = 0;
	public static final int WSDL_URL_ARRAY_POSITION = 1;
	public static final int WSDL_DESCRIPTION_ARRAY_POSITION = 2;
	
	// have to have a general purpose array list - position 0 always stores the WSDL name, position 1 is for the URL and position 2 is the description
	public static final int NUMBER_OF_ELEMENTS = 3;
	
	private StrikeIronMPAPI() {

	}
	
	public static StrikeIronMPAPI getInstance() {

		// The instance is created on the first call and reused afterwards.
		if (instance == null) {
			instance = new StrikeIronMPAPI();
		}
		return instance;
	}
	
	public ArrayList<String[]> getWSDLS() {
		return SIWSDLs;
	}
	
	public void getMarketPlaceAPI() {
		boolean error = false;
		
		try {
			// Cleared before the request, so a failure leaves only the entries added before the
			// exception, or none if the call itself fails.
			SIWSDLs.clear();

			// The license key is wrapped as RegisteredUserE, then LicenseInfo, then LicenseInfoE,
			// and that element is sent with the request.
			RegisteredUserE registeredUser = new RegisteredUserE();
			registeredUser.setUserID(LICENSE_KEY);
			LicenseInfo licenseInfo = new LicenseInfo();
			licenseInfo.setRegisteredUser(registeredUser);
			LicenseInfoE licenseInfoElement = new LicenseInfoE();
			licenseInfoElement.setLicenseInfo(licenseInfo);
			SIMPSStub stub = new SIMPSStub();
			GetMarketplaceServices marketPlaceServices = new GetMarketplaceServices();
			marketPlaceServices.setUseCustomWSDL(true);
			// A null anywhere in this getter chain, or a null array, throws NullPointerException,
			// which the general Exception handler catches.
			MarketPlaceService[] services = stub.GetMarketplaceServices(marketPlaceServices, licenseInfoElement)
					.getMarketPlaceServices().getMarketPlaceService();
			
			for (MarketPlaceService service: services) {
				// For example, a service named "X" with no WSDL and description "d" becomes {"X",
				// "", "d"}.
				String[] currentSIWSDL = new String[NUMBER_OF_ELEMENTS];
				String currentWSDLName = service.getServiceName();
				if (currentWSDLName != null) {
					currentSIWSDL[WSDL_NAME_ARRAY_POSITION] = currentWSDLName;
				} else {
					currentSIWSDL[WSDL_NAME_ARRAY_POSITION] = "";
				}
				String URL = service.getWSDL();
				if (URL != null) {
					currentSIWSDL[WSDL_URL_ARRAY_POSITION] = URL;
				} else {
					currentSIWSDL[WSDL_URL_ARRAY_POSITION] = "";
				}
				String description = service.getDescription();
				if (description != null) {
					currentSIWSDL[WSDL_DESCRIPTION_ARRAY_POSITION] = description;
				} else {
					currentSIWSDL[WSDL_DESCRIPTION_ARRAY_POSITION] = "";
				}
				SIWSDLs.add(currentSIWSDL);
			}

		} catch (AxisFault e) {
			// AxisFault is caught before RemoteException because it is a subclass of it.
			error = true;
			SoltanoLogger.error("com.soltano.uinventory.strikeiron.content.StrikeIronMPAPI", "Problem Trying to Download StrikeIron Services", e);
		} catch (RemoteException e) {
			error = true;
			SoltanoLogger.error("com.soltano.uinventory.strikeiron.content.StrikeIronMPAPI", "Problem Trying to Download StrikeIron Services", e);
		} catch (Exception e) {
			error = true;
			SoltanoLogger.error("com.soltano.uinventory.strikeiron.content.StrikeIronMPAPI", "Problem Trying to Download StrikeIron Services", e);
		} finally {
			// The flag makes the dialog appear once, whichever of the three handlers ran.
			if (error) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Communication Error", "There was a problem downloading StrikeIron Services");
			}
		}
	}

}
