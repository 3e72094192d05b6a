/*
 * Keeps event nodes in a tree of id links, where each node's id equals its index in one list and
 * the root sits at index 0. Init must run first, because Insert reads the root at index 0 and
 * descends from it to place each new node. Remove and Replace rewire the parent, child and sibling
 * links of neighbouring nodes but leave every node in the list. Traversal walks the same links
 * depth first, and an optional handler is told of each node added or visited.
 */
package mk.app.service.data;

import android.util.Log;

import java.util.ArrayList;

public class TimeEventManager {
	
	/**
	 * Named operations for manage, each with a fixed number from 0 to 5; Trace has no case in
	 * manage, so it returns null there.
	 */
	public enum Operation {		
		find(0),
		Insert(1),
		Remove(2),
		Replace(3),
		Trace(4),
		Clean(5)
		;
		
		private final int value;
		private Operation(int x) {
			value = x;
		}
		
		public int getValue() {
			return this.value;
		}
		
	};
	public static final int EVENTNODE_ROOT_ID = 0;
	
	private static final String TAG = "TimeEventManager";
	/**
	 * Indexed by node id; nodes are only appended, and only Init and Clean empty the list, so a
	 * stored id stays a valid index until then.
	 */
	private ArrayList<EventNode> EventNodeArrayList;
	public TimeEventManager() {
		EventNodeArrayList = new ArrayList<EventNode>();
	}
	
	/**
	 * Empties the list and stores root at id 0, so it returns 1; any nodes held before are
	 * dropped.
	 */
	public int Init(EventNode root) {
		EventNodeArrayList.clear();
		root.setId(EVENTNODE_ROOT_ID);
		EventNodeArrayList.add(EVENTNODE_ROOT_ID, root);
		Log.i(TAG, "Init() add root EventNode");
		return EventNodeArrayList.size();
	}
	
	// from root to traverse all nodes
	public void traceEventNodeTree(EventOperationHanlder handler) {
		traceEventNodeTree(EventNodeArrayList.get(EVENTNODE_ROOT_ID), handler);
	}
	
	/**
	 * Runs one operation under this object's lock and returns the node for find, the added node
	 * for Insert and the old node for Replace, and null otherwise or when Insert is refused.
	 */
	public synchronized EventNode manage(Operation opt, 
			int nodeId, 
			EventNode node, 
			EventOperationHanlder handler) {
		Log.d(TAG, "EventManager.manage() " + opt.name() + ", target Node ID:" + nodeId);
		EventNode rst = null;
		switch( opt ) {
		    case find:
		    	rst =  ((EventNodeArrayList.size() !=0) && (nodeId>=0) && (nodeId<EventNodeArrayList.size()) ) ? EventNodeArrayList.get(nodeId) : null;
		    	break;
		    case Insert:
	    		EventNode root = EventNodeArrayList.get(EVENTNODE_ROOT_ID);
		    	// A node that fails the root's period check is refused, and manage returns null.
		    	if( !root.isInSameTimePeriod(node) ) {
		    		Log.w(TAG, "Insert New EventNode Fail, time period is out of root " + root.getPeriod() + " newNode " + node.getPeriod() );
		    		break;
		    	}
		    	// The new id is the current size, so adding at that index appends; with ids 0 to 3
		    	// taken, the node gets id 4.
		    	int id = EventNodeArrayList.size();
		    	node.setId( id );
		    	EventNodeArrayList.add( node.getId(), node );
		    	insertEventNode( root, node, handler);
		    	rst = node;
		    	break;
		    case Remove:
		    	removeEventNode( nodeId );
		    	rst = null;
		    	break;
		    case Replace:
		    	EventNode oldNode = EventNodeArrayList.get( nodeId );
		    	if( (node != null) & (oldNode != null) ) {
			    	// The new node takes the next free id and copies all four links of the old
			    	// one; the old node stays at its index with its links unchanged.
			    	int id_ = EventNodeArrayList.size();
			    	node.setId( id_ );
			    	EventNodeArrayList.add( node.getId(), node );
			    	node.setParentId( oldNode.getParentId() );
			    	node.setSiblingId( oldNode.getSiblingId() );
			    	node.setYoungSiblingId(oldNode.getYoungSiblingId());
			    	node.setChildId( oldNode.getChildId() );
			    	for( EventNode c = find( node.getChildId() ); c != null; c = find( c.getYoungSiblingId() ) ) {
			    		c.setParentId( node.getId() );
			    	}
			    	
			    	// Unset links are -1, for which find() returns null, so a missing parent or
			    	// sibling is skipped.
			    	EventNode parent = find( oldNode.getParentId() );
			    	// A parent points only at its first child, so it is changed only when the old
			    	// node held that place.
			    	if( parent != null && (parent.getChildId() == oldNode.getId())) {
			    		parent.setChildId( node.getId() );
			    	}
			    	EventNode sibling = find( oldNode.getSiblingId() );
			    	if( sibling != null ) {
			    		sibling.setYoungSiblingId( node.getId() );
			    	}
			    	EventNode youngSibling = find( oldNode.getYoungSiblingId() );
			    	if( youngSibling != null ) {
			    		youngSibling.setSiblingId( node.getId() );
			    	}
			    	rst = oldNode;
			    	break;
			    }
		    	break;
		    // After clearing, control falls into default and manage returns null.
		    case Clean:
		    	EventNodeArrayList.clear();
		    default:
		    	break;
		}
		return rst;
	}
	
	// traverse by depth-first, from the given node
	private void traceEventNodeTree(EventNode visitNode, EventOperationHanlder handler) {
		if(visitNode == null) {
			Log.w(TAG, "traceEventNodeTree() Node is NULL, return");
			return;
		}
		Log.v(TAG, "traceEventNodeTree() visit [" + visitNode.getId() + "]");
		if(handler != null) {
			handler.onFoundEventNode(visitNode);
		}		
		if(visitNode.getChildId() != -1 ) {
			EventNode child = EventNodeArrayList.get( visitNode.getChildId() );
			traceEventNodeTree(child, handler);
		}
		if(visitNode.getYoungSiblingId() != -1 ) {
			EventNode youngSibling = EventNodeArrayList.get( visitNode.getYoungSiblingId() );
			traceEventNodeTree(youngSibling, handler);
		}	
	}
		
	/**
	 * While a node passes isInSameTimePeriod the search descends to its first child, otherwise it
	 * moves to the younger sibling. If root 0 has child 1 whose younger sibling is 2, a node 3
	 * that fails at 1 but passes at 2, which has no child, becomes 2's child. One that passes none
	 * is appended after the last sibling, with that sibling's parent. Existing nodes are never
	 * moved under the new one.
	 */
	private void insertEventNode(EventNode visitNode, EventNode newNode, EventOperationHanlder handler) {
		Log.d(TAG, "inserEventNode() visit " + visitNode.getId());
		if( visitNode.isInSameTimePeriod( newNode)) {
			if(visitNode.getChildId()!=-1) {
				EventNode visitNode1 = EventNodeArrayList.get( visitNode.getChildId() );
				insertEventNode(visitNode1, newNode, handler);
			}
			else {
				visitNode.setChildId( newNode.getId());
				newNode.setParentId( visitNode.getId() );
				if(handler != null) {
					handler.onAddEventNode(newNode);
				}
				Log.d(TAG, "[" + newNode.getId() + "] set as child, parent [" + newNode.getParentId() + "]");
			}
		}
		else {
			if(visitNode.getYoungSiblingId() !=-1 ) {
				EventNode youngSibling = EventNodeArrayList.get( visitNode.getYoungSiblingId() );
				insertEventNode(youngSibling, newNode, handler);
			}	
			else {
				visitNode.setYoungSiblingId( newNode.getId() );
				newNode.setSiblingId( visitNode.getId() );
				newNode.setParentId( visitNode.getParentId() );
				if(handler != null) {
					handler.onAddEventNode(newNode);
				}
				Log.d(TAG, "[" + newNode.getId() + "] set as young Sibling, sibling [" + newNode.getSiblingId() + "]");
			}
		}
	}
	
	private void removeEventNode( int id) {
		EventNode node = find( id );
		if( node != null ) {
			EventNode parent = find( node.getParentId() );
			EventNode child = find( node.getChildId() );
			EventNode olderSibling = find( node.getSiblingId() );
			EventNode youngSibling = find( node.getYoungSiblingId() );
			
			// The children take the node's place in its sibling chain, ahead of its younger siblings.
			EventNode first = youngSibling, last = null;
			// Removing 5 from the chain 4, 5, 6 under parent 1, where 5 has children 7 and 8,
			// leaves the chain 4, 7, 8, 6 under 1.
			for( EventNode c = child; c != null; c = find( c.getYoungSiblingId() ) ) {
				c.setParentId( node.getParentId() );
				last = c;
			}
			if( last != null ) {
				first = child;
				last.setYoungSiblingId( node.getYoungSiblingId() );
				if( youngSibling != null ) youngSibling.setSiblingId( last.getId() );
			}
			if( first != null ) {
				first.setSiblingId( node.getSiblingId() );
			}
			// Only the first of a chain is its parent's child.
			if( olderSibling != null ) {
				olderSibling.setYoungSiblingId( first != null ? first.getId() : -1 );
			}
			else if( parent != null ) {
				parent.setChildId( first != null ? first.getId() : -1 );
			}
			// The node stays in the list at its index with every link set to -1, so other ids keep
			// matching their indexes.
			node.setParentId( -1 ); node.setChildId( -1 );
			node.setSiblingId( -1 ); node.setYoungSiblingId( -1 );
			Log.d(TAG, "removed node " + node.getId() + ", eventTAG:" + node.getEventTAG());
		}
		else {
			Log.w(TAG, "non-exist of node at " + id );
		}
	}
	
	/** The node at the id, or null for -1 or any id outside the list. */
	private EventNode find( int id ) {
		return (id >= 0 && id < EventNodeArrayList.size()) ? EventNodeArrayList.get(id) : null;
	}
	
	public interface EventOperationHanlder {
		public void onAddEventNode(EventNode node);
		public void onFoundEventNode(EventNode node);
		public void onRemoveEventNode(EventNode node);
	};
	
}
