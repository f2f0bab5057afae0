// Stand-in for the module host's exception for an image that a module's resources lack.
package core.exception;

public class ImageNotFoundXcp extends Exception
{
    public ImageNotFoundXcp( String fileName ) {
        super( fileName );
    }
}
