// Launches ArrayMiner away from the caller's thread
class ProcessThread extends Thread
{
  MainFrame owner;

  ProcessThread(MainFrame owner) {
    this.owner=owner;
    // The thread starts here, so creating it launches ArrayMiner; owner must be set first.
    start();
  }

  public void run() {
    owner.LaunchArrayMiner();
  }
}
