package com.soltano.uinventory.strikeiron.www;

/**
 * SIMPS java interface
 */

public interface SIMPS{



    /**
      * Auto generated method signature
      * 
                    * @param registerUser0
                
     */

    public com.soltano.uinventory.strikeiron.www.RegisterUserResponse RegisterUser(

                com.soltano.uinventory.strikeiron.www.RegisterUser registerUser0,com.soltano.uinventory.strikeiron.ws.LicenseInfoE LicenseInfo4)
        throws java.rmi.RemoteException
             ;

    
       /**
         * Auto generated method signature for Asynchronous Invocations
         * 
                    * @param registerUser0
                
         */
        public  void startRegisterUser(

                 com.soltano.uinventory.strikeiron.www.RegisterUser registerUser0,com.soltano.uinventory.strikeiron.ws.LicenseInfoE LicenseInfo4,

            final com.soltano.uinventory.strikeiron.www.SIMPSCallbackHandler callback)

            throws java.rmi.RemoteException;

     

    /**
      * Auto generated method signature
      * 
                    * @param getMarketplaceServices6
                
     */

    public com.soltano.uinventory.strikeiron.www.GetMarketplaceServicesResponse GetMarketplaceServices(

                com.soltano.uinventory.strikeiron.www.GetMarketplaceServices getMarketplaceServices6,com.soltano.uinventory.strikeiron.ws.LicenseInfoE LicenseInfo8)
        throws java.rmi.RemoteException
             ;

    
       /**
         * Auto generated method signature for Asynchronous Invocations
         * 
                    * @param getMarketplaceServices6
                
         */
        public  void startGetMarketplaceServices(

                 com.soltano.uinventory.strikeiron.www.GetMarketplaceServices getMarketplaceServices6,com.soltano.uinventory.strikeiron.ws.LicenseInfoE LicenseInfo8,

            final com.soltano.uinventory.strikeiron.www.SIMPSCallbackHandler callback)

            throws java.rmi.RemoteException;

     

    /**
      * Auto generated method signature
      * 
                    * @param getUserInformation10
                
     */

    public com.soltano.uinventory.strikeiron.www.GetUserInformationResponse GetUserInformation(

                com.soltano.uinventory.strikeiron.www.GetUserInformation getUserInformation10,com.soltano.uinventory.strikeiron.ws.LicenseInfoE LicenseInfo12)
        throws java.rmi.RemoteException
             ;

    
       /**
         * Auto generated method signature for Asynchronous Invocations
         * 
                    * @param getUserInformation10
                
         */
        public  void startGetUserInformation(

                 com.soltano.uinventory.strikeiron.www.GetUserInformation getUserInformation10,com.soltano.uinventory.strikeiron.ws.LicenseInfoE LicenseInfo12,

            final com.soltano.uinventory.strikeiron.www.SIMPSCallbackHandler callback)

            throws java.rmi.RemoteException;

       }
