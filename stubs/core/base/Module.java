// Stand-in for the module host's Module interface: the phases a loaded module goes through.
package core.base;

public interface Module
{
    public void initialize( Core core ) throws Exception;
    public String getName( );
    public String getVersion( );
    public String getAuthorAddress( );
    public String getDescription( );
    public void registerDSTypes( ) throws Exception;
    public void registerPopupTypes( ) throws Exception;
    public void addMenus( ) throws Exception;
    public void addDSInstances( ) throws Exception;
    public void addEvtHandlers( ) throws Exception;
    public void getFromCore( ) throws Exception;
    public void initCompleted( );
    public boolean okToTerminate( );
    public void preliminaryCleanup( ) throws Exception;
    public void finalCleanup( );
}
