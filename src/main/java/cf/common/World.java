/*
 * Registry for a run: models, applications and knowledge managers add themselves here. initialize
 * brings up the nodes first, then the knowledge managers, then, when configured, the node threads.
 * It also hands out model indices and holds the shared knowledge base.
 */
package cf.common;

import cf.api.CyberApplication;

import java.util.ArrayList;
import java.util.List;

/** Holds the models, applications and knowledge managers of a run. */
public abstract class World {

	private int freshModelIndex=0;
	private List<Model> allModels=new ArrayList<Model>();
	private List<CyberApplication> allApplications=new ArrayList<CyberApplication>();
	private List<KnowledgeManager> allKM=new ArrayList<KnowledgeManager>();
	private KnowledgeBase kb_shared=new KnowledgeBase();

	/**
	 * Post-increment: the first call returns 0, the next returns 1, and so on.
	 */
	public int freshModelIndex() {return freshModelIndex++;}

	public void addModel(Model m) {allModels.add(m);}

	/** an application is added by its node and again by each device it uses: it is kept once */
	public void addApplication(CyberApplication app) {if(!allApplications.contains(app)) allApplications.add(app);}

	public List<Model> allModels() {return allModels;}

	public NodeList allNodes() {
		NodeList r=new NodeList();
		// Built anew on each call, so changes to the result do not affect the world.
		for(Model m:allModels) if(m instanceof Node) r.add((Node)m);
		return r;
	}

	public List<KnowledgeManager> allKM() {return allKM;}

	public KnowledgeBase kb_shared() {return kb_shared;}

	public long myEngineId() {return Engine.myEngineId();}

	/** initializes each node (and so its applications) and each knowledge manager, then starts the nodes' threads */
	public void initialize() {
		NodeList nodes=allNodes();
		for(Node n:nodes) n.initialize();
		// Iterates over a copy, so a manager that registers further managers while initializing
		// does not break the loop.
		for(KnowledgeManager km:new ArrayList<KnowledgeManager>(allKM)) km.initialize();
		// Threads start only after all initialization is done, and only when both CyberThread and
		// MultiQ are set.
		if(Param.CyberThread && Param.MultiQ) for(Node n:nodes) n.start();
	}

}
