package recommender.main;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.mahout.cf.taste.common.TasteException;

/**
 * 
 * this is the recommender prototype using
 * Apache Mahout user-based collaborative filtering
 * 
 * the main methods for use are train and recommend
 * the constructor has no parameters but printing
 * can be turned off by calling setPrintOption(boolean opt)
 * constructor by default is true
 * 
 * there is also a loadWorkspace(String workspacePath) method
 * that takes the path to the folder where ratings.csv exists
 * and the recommender is ready to use no need to run train. 
 * loadWorkspace(String workspacePath) is a faster train method
 * but train is a must if you have lots of new user logs.
 * 
 *
 */
public class Recommender {
	
	private boolean print;
	private RecommendationClass rec;
	
	public Recommender(){
		print=true; //default = print on
	}
	
	/**
	 * turns off or on the print
	 * @param opt true for on, false for off
	 */
	public void setPrintOption(boolean opt){
		print=opt;
	}
	
    /**
     * takes the parent folder of the log file folder
     * and a workspace folder and creates the ratings.csv file
     * converts the rating to the recommender api format, build
     * the user-based collaborative filtering model and is ready
     * to use. The workspace folder contains all files you create 
     * allLogs, allLogsSorted, ratings.csv. Deletes allLogs and allLogsSorted
     * @param folderPath the path of the parent folder of the files
     * @param workspacePath the path to the workspace folder you want to save your files
     */
	public void train(String folderPath,String workspacePath){
		
		File ffolder=new File(folderPath);
		
		// Absolute paths make the "/allLogs" style suffixes below form full file paths.
		String folder=ffolder.getAbsolutePath();
			
		File fworkspace=new File(workspacePath);
		// The workspace folder is created so that writing allLogs does not fail on a missing
		// folder.
		fworkspace.mkdirs();
		String workspace=fworkspace.getAbsolutePath();
		
		Processor processor;
		
		//create the ratings.csv
		processor = new Processor(print);
		processor.processLogs(folder,workspace);
		
		// The intermediate files are removed and only ratings.csv remains for loadWorkspace. The
		// delete results are not checked.
		File fdeleted = new File(workspace+"/allLogs");
		fdeleted.delete();
		
		fdeleted = new File(workspace+"/allLogsSorted");
		fdeleted.delete();
		
		try {
			if(print)System.out.println("Recommender is training with ratings...");
			// If this throws, rec keeps its previous value, null before any successful load, and
			// the error is only printed.
			rec=new RecommendationClass(workspace+"/ratings.csv");
			if (print)System.out.println("Done!\nRecommender is ready to use!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
    /**
     * takes only the folder with the ratings.csv and
     * builds the recommender making it ready for use
     * if train has been run before for that path
     * loadWorkspace is the fastest way 
     * @param workspacePath the path to the workspace folder you want to save your files
     */
	public void loadWorkspace(String workspacePath){
		
		File fworkspace=new File(workspacePath);
		fworkspace.mkdirs();
		String workspace=fworkspace.getAbsolutePath();
		
		try {
			if(print)System.out.println("Recommender is training with ratings...");
			// A missing ratings.csv fails here, and the failure is only printed.
			rec=new RecommendationClass(workspace+"/ratings.csv");
			if (print)System.out.println("Done!\nRecommender is ready to use!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
    /**
     * takes a user id and return 5 recommended songs
     * @param userId the user id you want to have recommendation
     * @return a list with the 5 recommended songs
     * also return empty list in case of error
     */
	public List<Long> recommend(Long userId){
			
		List<Long> recList=null;
		
		try {
			// Any exception, including one from rec never being loaded, yields an empty list.
			recList=rec.makeRecommendation(userId);
		} catch (Exception e) {
			e.printStackTrace();
			recList=new ArrayList<Long>();
		}
		return recList;
		
	}
	
    /**
     * takes a user id and song id and return 5
     * recommended songs
     * @param userId the user id
     * @param songId the song id
     * @return a list with the 5 recommended songs
     * also return null list in case of error
     */
	public List<Long> recommend(Long userId,Long songId){
		
		List<Long> recList=null;
		
		try {
			// Only TasteException is caught, which leaves null. Other exceptions reach the caller.
			recList=rec.listenSong(userId,songId);
		} catch (TasteException e) {
			e.printStackTrace();
		}		
		return recList;
		
	}
}
