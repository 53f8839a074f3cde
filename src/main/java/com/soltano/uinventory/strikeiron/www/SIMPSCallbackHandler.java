package com.soltano.uinventory.strikeiron.www;

/**
 *  SIMPSCallbackHandler Callback class, Users can extend this class and implement
 *  their own receiveResult and receiveError methods.
 */
public abstract class SIMPSCallbackHandler{



    /**
     * Whatever object the caller handed to the constructor, returned unchanged by getClientData.
     * It is null when the no-argument constructor was used.
     */
    protected Object clientData;

    /**
    * User can pass in any object that needs to be accessed once the NonBlocking
    * Web service call is finished and appropriate method of this CallBack is called.
    * @param clientData Object mechanism by which the user can pass in user data
    * that will be avilable at the time this callback is called.
    */
    public SIMPSCallbackHandler(Object clientData){
        // The reference is stored without a copy, so later changes the caller makes to this object
        // are visible when a callback runs.
        this.clientData = clientData;
    }

    /**
    * Please use this constructor if you don't want to set any clientData
    */
   public SIMPSCallbackHandler(){
       // The same as Java's default, so getClientData returns null for handlers built this way.
       this.clientData = null;
   }

    /**
     * Get the client data
     */

    public Object getClientData() {
        // The receive methods below all have empty bodies. A subclass overrides only the results
        // and errors it cares about, and any other outcome is dropped without notice.
        return clientData;
    }

        
           /**
            * auto generated Axis2 call back method for registerUser method
            * override this method for handling normal response from registerUser operation
            */
           public void receiveResultRegisterUser(
                    com.soltano.uinventory.strikeiron.www.RegisterUserResponse result
                        ) {
           }

          /**
           * auto generated Axis2 Error handler
           * override this method for handling error response from registerUser operation
           */
            public void receiveErrorRegisterUser(java.lang.Exception e) {
            }
                
           /**
            * auto generated Axis2 call back method for getMarketplaceServices method
            * override this method for handling normal response from getMarketplaceServices operation
            */
           public void receiveResultGetMarketplaceServices(
                    com.soltano.uinventory.strikeiron.www.GetMarketplaceServicesResponse result
                        ) {
           }

          /**
           * auto generated Axis2 Error handler
           * override this method for handling error response from getMarketplaceServices operation
           */
            public void receiveErrorGetMarketplaceServices(java.lang.Exception e) {
            }
                
           /**
            * auto generated Axis2 call back method for getUserInformation method
            * override this method for handling normal response from getUserInformation operation
            */
           public void receiveResultGetUserInformation(
                    com.soltano.uinventory.strikeiron.www.GetUserInformationResponse result
                        ) {
           }

          /**
           * auto generated Axis2 Error handler
           * override this method for handling error response from getUserInformation operation
           */
            public void receiveErrorGetUserInformation(java.lang.Exception e) {
            }
                


}
