package fr.cytevio.util.mgs.internal;

import java.util.LinkedList;

/**
*
*
*  FIFO of responses; get() blocks until an element is available.
*
*/
public class ResponseFifo {


  private LinkedList data = new LinkedList();

  public ResponseFifo() {
    //noop
  }


  public synchronized int size() {
    return data.size();
  }

  public synchronized void add(Object o) {
    data.add(o);
    // Wakes every waiting getter. Each one rechecks the list, so an item is removed only once.
    notifyAll();
  }

  synchronized public Object get() throws InterruptedException {
    // A loop, not an if, because a woken getter may find the list empty again.
    while (data.size() == 0) {
       wait();
    }
    return data.removeFirst();
  }


}
