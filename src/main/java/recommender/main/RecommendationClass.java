package recommender.main;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.mahout.cf.taste.common.TasteException;
import org.apache.mahout.cf.taste.impl.model.file.FileDataModel;
import org.apache.mahout.cf.taste.impl.neighborhood.CachingUserNeighborhood;
import org.apache.mahout.cf.taste.impl.neighborhood.NearestNUserNeighborhood;
import org.apache.mahout.cf.taste.impl.recommender.CachingRecommender;
import org.apache.mahout.cf.taste.impl.recommender.GenericUserBasedRecommender;
import org.apache.mahout.cf.taste.impl.similarity.CachingUserSimilarity;
import org.apache.mahout.cf.taste.impl.similarity.TanimotoCoefficientSimilarity;
import org.apache.mahout.cf.taste.model.Preference;
import org.apache.mahout.cf.taste.model.PreferenceArray;
import org.apache.mahout.cf.taste.neighborhood.UserNeighborhood;
import org.apache.mahout.cf.taste.recommender.RecommendedItem;
import org.apache.mahout.cf.taste.similarity.UserSimilarity;

/**
 * Wraps a Mahout user-based recommender over ratings.csv and adds fallbacks for when it returns
 * nothing.
 */
class RecommendationClass {
	
	private FileDataModel model;
	private UserSimilarity userSimilarity;
	private UserNeighborhood neighborhood;
	private org.apache.mahout.cf.taste.recommender.Recommender recommender;
	
	/**
	 * Constructor with a String parameter which is
	 * the ratings.csv file where it will create 
	 * the filedatamodel
	 * @param filepath the path of the ratings.csv file
	 * @throws Exception
	 */
	public RecommendationClass(String filepath) throws Exception{
		model = new FileDataModel(new File(filepath));
		// Tanimoto similarity ignores rating values and compares only which songs two users share.
		userSimilarity = new TanimotoCoefficientSimilarity(model);
		userSimilarity = new CachingUserSimilarity(userSimilarity, model);
		// The neighborhood is the 3 most similar users.
		neighborhood = new NearestNUserNeighborhood(3,userSimilarity,model);
		neighborhood = new CachingUserNeighborhood(neighborhood,model);
		recommender=new GenericUserBasedRecommender(model,neighborhood,userSimilarity);
		// The caching wrappers reuse similarity, neighborhood and recommendation results across
		// calls.
		recommender = new CachingRecommender(recommender);
	}
	
    /**
     * takes a user id and return 5 recommended songs
     * @param uid the user id you want to have recommendation
     * @return a list with the 5 recommended songs
     * also return empty list if none of the user's songs has a positive rating
     * @throws Exception
     */
	public List<Long> makeRecommendation(long uid) throws Exception{
		List<Long> recList=new ArrayList<Long>();
		List<RecommendedItem> recommendations = recommender.recommend(uid,5);
		for(RecommendedItem ri : recommendations)
			recList.add(ri.getItemID());
		if(recList.size()!=0){
			// With fewer than five results, the list is padded with the user's own songs in model
			// order, skipping duplicates.
			if(recList.size()<5){
				PreferenceArray prefs = model.getPreferencesFromUser(uid);
				Iterator<Preference> itr = prefs.iterator(); 
				while(itr.hasNext() && recList.size()<5){
					Preference p=itr.next();
					if(recList.contains(p.getItemID()))continue;
					recList.add(p.getItemID());
				}
				
			}
			return recList;
		}
		// Mahout gave nothing, so the user's highest-rated song seeds listenSong. Because max
		// starts at 0, only positive ratings count, and the first of any tied songs wins.
		PreferenceArray prefs = model.getPreferencesFromUser(uid);
		Iterator<Preference> itr = prefs.iterator();
		float max=0;
		long itemId=-1;
		while(itr.hasNext()){
			Preference p=itr.next();
			float tmp=p.getValue();
			if(tmp>max){
				max=tmp;
				itemId=p.getItemID();
			}
				
		}
		if(itemId==-1)return recList;
		return listenSong(uid,itemId);
	}
	
	/**
	 * takes a user id and song id and return 5
	 * recommended songs
	 * if no other user with a rating of at most 0.2
	 * for the song is similar to the user
	 * then the list is filled with the user's own songs
	 * @param uid the user id
	 * @param sid the song id
	 * @return a list with the 5 recommended songs
	 * @throws TasteException
	 */
	public List<Long> listenSong(long uid, long sid) throws TasteException{
		
		
		PreferenceArray prefs = model.getPreferencesForItem(sid);
		Iterator<Preference> itr = prefs.iterator();
		List<Float> max=new ArrayList<Float>();
		List<Long> u2id=new ArrayList<Long>();
		while(itr.hasNext()){
			Preference p=itr.next();
			float tmp=p.getValue();
			// The user themselves and anyone whose share for this song is above 0.2 are skipped.
			if(p.getUserID()==uid || tmp>0.2f)continue;
			// Insertion keeps max ascending with u2id parallel to it. An equal value goes after
			// existing ones.
			if(max.isEmpty()){
				max.add(tmp);
				u2id.add(p.getUserID());
				continue;
			}
			for(int i=0;i<u2id.size();i++){
				if(tmp<max.get(i)){
					max.add(i,tmp);
					u2id.add(i,p.getUserID());
					break;
				}
				else if(i==u2id.size()-1){
					max.add(tmp);
					u2id.add(p.getUserID());
					break;
				}
			}
		}
		// The tail of the ascending list keeps the five listeners with the highest ratings that
		// are at most 0.2.
		if(u2id.size()>5)
			u2id=u2id.subList(u2id.size()-5, u2id.size());
		int index=-1;
		double max2=0;
		for(int i=0;i<u2id.size();i++){
			if(u2id.get(i)==-1)continue;
			double tmp2=userSimilarity.userSimilarity(uid, u2id.get(i));
			// Only a strictly positive similarity selects a user; if all are zero, index stays -1.
			if(tmp2>max2){
				index=i;
				max2=tmp2;
			}
		}
		List<Long> recList=new ArrayList<Long>();
		List<Float> valList=new ArrayList<Float>();
		if(index!=-1){
			prefs = model.getPreferencesFromUser(u2id.get(index));
			itr = prefs.iterator();	
			while(itr.hasNext()){
				Preference p=itr.next();
				float tmp=p.getValue();
				if(p.getItemID()==sid)continue;
				if(recList.isEmpty()){
					valList.add(tmp);
					recList.add(p.getItemID());
					continue;
				}
				// Same ascending insertion over the chosen user's songs, leaving out sid.
				for(int i=0;i<recList.size();i++){
					if(tmp<valList.get(i)){
						valList.add(i,tmp);
						recList.add(i,p.getItemID());
						break;
					}
					else if(i==recList.size()-1){
						valList.add(tmp);
						recList.add(p.getItemID());
						break;
					}
				}
			}
			// The five songs the chosen user rated highest, highest last.
			if(recList.size()>=5)return recList.subList(recList.size()-5, recList.size());
		}
		// When the chosen user gives fewer than five, the user's own songs fill the list, skipping
		// sid and duplicates. The result can still hold fewer than five.
		prefs = model.getPreferencesFromUser(uid);
		itr = prefs.iterator();
		while(itr.hasNext() && recList.size()<5){
			Preference p=itr.next();
			if(p.getItemID()==sid || recList.contains(p.getItemID()))continue;
			recList.add(p.getItemID());
		}
		return recList;
		
	}
	
	
}
