/*
 * Value type for a pair of character bounds, compared and hashed on both bounds so it can serve as
 * a map or set key.
 */
package cf.app.cfchat;

import java.io.Serializable;

/** A half-open range [lb, ub) of a message's characters. */
public class StringRange implements Serializable {

	private static final long serialVersionUID = 1L;

	public int _iLb;
	public int _iUb;

	public StringRange(int iLb_, int iUb_) {

		_iLb = iLb_;
		_iUb = iUb_;

	}

	public int getLowerBound() {

		return _iLb;

	}

	public int getUpperBound() {

		return _iUb;

	}

	@Override
	public boolean equals(Object o_) {

		return (o_ instanceof StringRange) && ((StringRange) o_)._iLb == _iLb && ((StringRange) o_)._iUb == _iUb;

	}

	@Override
	public int hashCode() {

		// For example, bounds 2 and 5 give 31*2+5 = 67.
		return 31 * _iLb + _iUb;

	}

}
