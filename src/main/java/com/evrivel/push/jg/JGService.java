/*
 * Empty subclass of JCommonService that inherits all of its behaviour unchanged.
 */
package com.evrivel.push.jg;

import cn.jpush.android.service.JCommonService;

public class JGService extends JCommonService {
}
