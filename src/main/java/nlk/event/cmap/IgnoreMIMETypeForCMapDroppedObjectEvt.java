package nlk.event.cmap;

import core.base.Module;

import nlk.base.MIMEType;

/**
* Asks the map components to post no CMapDroppedObjectEvt for drops of the MIME type _mimeType.
*/
public class IgnoreMIMETypeForCMapDroppedObjectEvt extends CMapEvt
{
    public IgnoreMIMETypeForCMapDroppedObjectEvt( ) {
        super( );
    }
    
    public IgnoreMIMETypeForCMapDroppedObjectEvt( Module owner ) {
        super( owner );
    }
    
    public MIMEType _mimeType = null;
}
