package unnamed;

import java.util.Vector;

import wen.wExplorer;

public final class TaskQueue extends BackgroundTask {

    public Vector tasks;

    public TaskQueue(wExplorer exp) {
	super(exp);
	tasks= new Vector();
    }

    /**
     * Finished tasks (result 0) are taken off the head. Result 3 keeps the task at the head
     * and polls again after 100 ms. This method blocks until some task reports another value or
     * the queue is empty, in which case it returns 0.
     */
    public final int execute() {
	int result;
	BackgroundTask task;
	while (tasks.size()> 0) {
	    task= (BackgroundTask)tasks.elementAt(0);
	    result= task.execute();
	    if (result== 0 || result== 3) {
		// on 3 the task stays at the head and is polled again
		if (result!= 3) tasks.removeElementAt(0);
		try { Thread.sleep(100); } catch (Exception e) {}
	    }
	    else return result;
	}
	return 0;
    }

    public final void addTask(BackgroundTask bt) {
	tasks.addElement(bt);
    }

}
