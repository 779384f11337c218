/*
 * Declares a remote, serializable cursor that reports whether a next object exists, returns it,
 * and closes it.
 */
package MelmeDor;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface
IteratorHandle extends Remote, Serializable
{
    public boolean
    hasNext()
	throws RemoteException;

    public Object
    next()
	throws RemoteException;

    public void
    close()
	throws RemoteException;
}
