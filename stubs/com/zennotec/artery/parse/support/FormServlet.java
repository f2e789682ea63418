// Stand-in for the artery form framework's engine part that runs a form's logic class for a page request:
// /<logic class>/<method>?<form parameters>, where _type is the run-time type (insert or update), _arg
// gives the String arguments in order, and _rows names a data set whose rows the method handles one by one.
package com.zennotec.artery.parse.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.zennotec.artery.parse.dataset.domain.IPagableData;
import com.zennotec.artery.parse.dataset.domain.IQueryInfo;
import com.zennotec.artery.parse.dataset.domain.ISortInfo;
import com.zennotec.artery.plugin.base.Item;
import com.zennotec.artery.util.ArterySpringUtil;
import com.zennotec.artery.util.html.Tag;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(FormServlet.class);

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        req.setCharacterEncoding("UTF-8");
        String[] path = req.getPathInfo().substring(1).split("/");
        Map<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, String[]> param : req.getParameterMap().entrySet()) {
            params.put(param.getKey(), param.getValue()[0]);
        }
        Map<String, Object> answer;
        try {
            answer = run(path[0], path[1], params, req.getParameterValues("_arg"));
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            LOGGER.error("form request {} failed", req.getPathInfo(), cause);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            answer = Collections.<String, Object>singletonMap("error", cause.toString());
        }
        resp.setContentType("application/json;charset=UTF-8");
        resp.getWriter().write(JSON.toJSONString(answer, SerializerFeature.WriteDateUseDateFormat));
    }

    /**
     * Calls the method of a new, autowired instance of the logic class with the request bound to the thread;
     * answers its return value and the properties it set on items, per row when _rows names a data set.
     */
    public static Map<String, Object> run(String className, String methodName, Map<String, String> params,
            String... args) throws Exception {
        LogicClass logic = ArterySpringUtil.getApplicationContext().getAutowireCapableBeanFactory()
                .createBean(Class.forName(className).asSubclass(LogicClass.class));
        FormContext context = FormContext.get();
        try {
            context.setParams(params);
            context.setRunTimeType(params.get("_type"));
            context.setDataSets(name -> {
                try {
                    return method(logic, "ds_" + name).invoke(logic, query());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            if (params.get("_rows") == null) {
                return call(logic, methodName, args);
            }
            List<Object> rows = new ArrayList<Object>();
            for (Object row : ((IPagableData) context.getDataSets().apply(params.get("_rows"))).getRows()) {
                context.setCurrentData(row);
                rows.add(call(logic, methodName, args));
            }
            return Collections.<String, Object>singletonMap("rows", rows);
        } finally {
            FormContext.clear();
        }
    }

    private static Method method(LogicClass logic, String name) throws NoSuchMethodException {
        for (Method method : logic.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new NoSuchMethodException(logic.getClass().getName() + "." + name);
    }

    /** A query with no sort columns yet. */
    private static IQueryInfo query() {
        List<ISortInfo> sorts = new ArrayList<ISortInfo>();
        return () -> sorts;
    }

    private static Map<String, Object> call(LogicClass logic, String methodName, String[] args) throws Exception {
        Method method = method(logic, methodName);
        Map<String, Item> items = new LinkedHashMap<String, Item>();
        FormContext.get().setItems(items);
        Tag tag = new Tag();
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int arg = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Item.class) {
                values[i] = LogicClass.Artery.getItem(methodName.substring(0, methodName.indexOf('_')));
            } else if (types[i] == IQueryInfo.class) {
                values[i] = query();
            } else if (types[i] == Tag.class) {
                values[i] = tag;
            } else if (types[i] == String.class) {
                values[i] = args != null && arg < args.length ? args[arg++] : null;
            } else {
                values[i] = FormContext.get().getCurrentData();
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("result", method.invoke(logic, values));
        Map<String, Object> set = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Item> item : items.entrySet()) {
            if (!item.getValue().getProperties().isEmpty()) {
                set.put(item.getKey(), item.getValue().getProperties());
            }
        }
        answer.put("items", set);
        if (tag.getText() != null) {
            answer.put("text", tag.getText());
        }
        return answer;
    }
}
