/*
 * Holds a topic string, its filter kind (everything or a subset) and whether it is active. The
 * state starts inactive and changes through setActiveState or toggleActiveState.
 */
package cf.app.cfchat;

/** A topic of the topic list: a tag to filter by, or "all"; it starts inactive. */
public class Topic {

	public enum FilterType { ALL, SUBSET }

	public enum ActiveState { ACTIVE, INACTIVE }

	private String _sTopic;
	private FilterType _filterType;
	private ActiveState _activeState = ActiveState.INACTIVE;

	public Topic(String sTopic_, FilterType filterType_) {

		_sTopic = sTopic_;
		_filterType = filterType_;

	}

	public String getTopic() {

		return _sTopic;

	}

	public FilterType getFilterType() {

		return _filterType;

	}

	public ActiveState getActiveState() {

		return _activeState;

	}

	public void setActiveState(ActiveState activeState_) {

		_activeState = activeState_;

	}

	/**
	 * @return true when the topic is now active
	 */
	public boolean toggleActiveState() {

		// Flips the state, so two calls in a row restore it; the return value reports the state
		// after the flip.
		_activeState = (_activeState == ActiveState.ACTIVE) ? ActiveState.INACTIVE : ActiveState.ACTIVE;

		return _activeState == ActiveState.ACTIVE;

	}

}
