// Stand-in for the module host's base class of every event it delivers.
package core.base;

public class BaseEvt
{
}
