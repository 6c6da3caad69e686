/*
 * Exposes two values from the inherited IBM MQ level query as public getters.
 */
package biz.calvovia.ufm.mq;

import com.ibm.mq.MQJavaLevel;

public class MQLevel extends MQJavaLevel {

	public String getName() {
		return queryValue(0);
	}

	public String getVersion() {
		return queryValue(1);
	}
}
