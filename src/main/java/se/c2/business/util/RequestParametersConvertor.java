/*
 * Turns servlet request parameters and a self-registration form into plain maps and lists that
 * callers pass on as action input. Most methods read fixed parameter names. Some scan indexed
 * names such as Recipient_0, Recipient_1 until the first gap, and the generic loaders copy every
 * parameter. A class-load step reads the image standard domain into two lookup maps, which
 * loadAllParameters uses to widen one filter value into every code of equal or higher priority.
 * Recipient strings combine request values with field names read from resource settings.
 */
package se.c2.business.util;

import com.google.common.base.Strings;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.customfield.DomainCustomField;
import se.c2.business.customfield.DomainElement;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.UserCollection;
import se.c2.util.resources.RM;
import se.c2.web.login.forms.SelfRegistrationForm;

/** 
 * THIS CLASS CONVERT SOME KIND OF PARAMROTERS INTO ACTIONS MAP
 */
public class RequestParametersConvertor
{
 private static final Logger logger = LoggerFactory.getLogger(RequestParametersConvertor.class);
 /**
  * Maps each image standard code to its priority; getImageStandardValues uses it to find the
  * priority of the selected code.
  */
 private static final Map<String, Integer> IMAGE_STANDARDS_MAP_CODE_KEY = new HashMap<String, Integer>();
 /**
  * Reverse of the code map, priority to code; if two elements share a priority, the later
  * element's code replaces the earlier one here.
  */
 private static final Map<Integer, String> IMAGE_STANDARDS_MAP_PRIORITY_KEY = new HashMap<Integer, String>();

 /**
  * Runs once when the class is loaded, so the first call to any method here triggers the domain
  * lookup for the image standard field.
  */
 static
 {
  DomainCustomField imageStandard = (DomainCustomField) DomainCustomField.getInstance(BusinessConstants.IMAGE_STANDARD);
  List<? extends DomainElement> elements = imageStandard.getDomainValues().getElements();
  for (DomainElement element : elements)
  {
   IMAGE_STANDARDS_MAP_CODE_KEY.put(element.getCode(), element.getPriority());
   IMAGE_STANDARDS_MAP_PRIORITY_KEY.put(element.getPriority(), element.getCode());
  }
 }

 /**
  * Only static helpers, so no instances are created.
  */
 private RequestParametersConvertor()
 {
 };

 /*********************************************************************************
  * SEARCH PARAMETERS CONVERTION
  *********************************************************************************/
 public static Map<String, String[]> loadSeachCategoriesParameters(HttpServletRequest req)
 {
  // Only the four named selections are copied, and only when present, each keeping all of its
  // values.
  Map<String, String[]> hash = new HashMap<String, String[]>();
  if (req.getParameterValues("areaSelection") != null)
  {
   hash.put("areaSelection", req.getParameterValues("areaSelection"));
  }
  if (req.getParameterValues("titleSelection") != null)
  {
   hash.put("titleSelection", req.getParameterValues("titleSelection"));
  }
  if (req.getParameterValues("subtitleSelection") != null)
  {
   hash.put("subtitleSelection", req.getParameterValues("subtitleSelection"));
  }
  if (req.getParameterValues("SearchRelatedSelection") != null)
  {
   hash.put("SearchRelatedSelection", req.getParameterValues("SearchRelatedSelection"));
  }

  return hash;
 }

 /*********************************************************************************
  * USER FIELD CONVERTION
  * TODO: User and UserCollection must have some method to permit to the convertor get the values from http form.
  * When these object have those form manager interface this method must be refactored to get the
  * information from the object instead of executing the following code.
  *********************************************************************************/
 public static Map<String, String> loadUserInformation(HttpServletRequest req)
 {
  // Optional fields are copied only when the parameter is present, and each takes its first value.
  Map<String, String> hash = new HashMap<String, String>();

  if (req.getParameter("login") != null)
  {
   hash.put("login", req.getParameter("login"));
  }
  if (req.getParameterValues("name") != null)
  {
   hash.put("name", req.getParameter("name"));
  }
  if (req.getParameterValues("password") != null)
  {
   hash.put("password", req.getParameter("password"));
  }
  if (req.getParameterValues("company") != null)
  {
   hash.put("company", req.getParameter("company"));
  }
  if (req.getParameterValues("email") != null)
  {
   hash.put("email", req.getParameter("email"));
  }
  if (req.getParameterValues("phone") != null)
  {
   hash.put("phone", req.getParameter("phone"));
  }
  if (req.getParameterValues("address") != null)
  {
   hash.put("address", req.getParameter("address"));
  }
  if (req.getParameterValues("RadioUserType") != null)
  {
   hash.put("RadioUserType", req.getParameter("RadioUserType"));
  }
  if (req.getParameterValues("RadioCoopUserType") != null)
  {
   hash.put("RadioCoopUserType", req.getParameter("RadioCoopUserType"));
  }
  if (req.getParameterValues("RadioRecipeUserType") != null)
  {
   hash.put("RadioRecipeUserType", req.getParameter("RadioRecipeUserType"));
  }
  if (req.getParameterValues("locked") != null)
  {
   hash.put("locked", req.getParameter("locked"));
  }
  if (req.getParameterValues("fixedPassword") != null)
  {
   hash.put("fixedPassword", req.getParameter("fixedPassword"));
  }
  if (req.getParameterValues("selfIdentified") != null)
  {
   hash.put("selfIdentified", req.getParameter("selfIdentified"));
  }
  if (req.getParameterValues("ipuser") != null)
  {
   hash.put("ipuser", req.getParameter("ipuser"));
  }
  if (req.getParameterValues("sendMail") != null)
  {
   hash.put("sendMail", req.getParameter("sendMail"));
  }

  // The branch, parent and expire date keys are always set, with an empty string when absent, and
  // they are read from differently named parameters (userBranch, userparent, expireDateValue).
  if (req.getParameter("userBranch") != null)
  {
   hash.put("branch", req.getParameter("userBranch"));
  }
  else
  {
   hash.put("branch", "");
  }

  if (req.getParameter("userparent") != null)
  {
   hash.put("parent", req.getParameter("userparent"));
  }
  else
  {
   hash.put("parent", "");
  }

  if (req.getParameter("expireDateValue") != null)
  {
   hash.put("expireDate", req.getParameter("expireDateValue"));
  }
  else
  {
   hash.put("expireDate", "");
  }

  return hash;
 }

 /*********************************************************************************
  * RECIPIENT FIELD CONVERTION
  * // TODO: This method should be refactored to reduce the
  * coupling between the http form and back-values.
  * When the operations have interfaces which permit to interact with the form in a
  * deeper way, this method must be refactored to execute this interface methods and
  * persist using the operation manager.
  *********************************************************************************/
 public static Map<String, String> extractRecipients(HttpServletRequest req)
 {

  Map<String, String> hash = new HashMap<String, String>();

  int i = 0;
  // Stops at the first index that is missing or empty. For example, with Recipient_0 and
  // Recipient_1 set, Recipient_2 empty and Recipient_3 set, only the first two are returned.
  while ((req.getParameter("Recipient_" + i) != null) && !req.getParameter("Recipient_" + i).isEmpty())
  {
   hash.put("Recipient_" + i, req.getParameter("Recipient_" + i));
   i++;
  }
  return hash;

 }

 public static List<String> extractRecipients(String operationName, String mode, HttpServletRequest req)
 {
  List<String> hash = new ArrayList<String>();
  // In simple mode the list holds exactly one element, the encoded recipient string, which is null
  // when encoding yields null. In any other mode it holds every value of RecipList.
  if (mode.equals("simple"))
  {
   hash.add(encodeRecipientsAsString(operationName, req));
  }
  else
  {
   hash.addAll(Arrays.asList(req.getParameterValues("RecipList")));
  }

  return hash;

 }

 /*********************************************************************************
  * UTIL METHODS
  *********************************************************************************/
 public static Map<String, String> convertFromMapWithArray(Map<String, String[]> mapWithArrayValues)
 {
  Map<String, String> result = new HashMap<String, String>();
  if (mapWithArrayValues != null)
  {
   for (String key : mapWithArrayValues.keySet())
   {
    // Only the first element of each array is kept; any further values for that key are dropped.
    result.put(key, mapWithArrayValues.get(key)[0]);
   }
  }
  return result;
 }

 public static Map<String, String[]> convertToMapWithArray(Map<String, String> mapWithStringValues)
 {
  Map<String, String[]> result = new HashMap<String, String[]>();

  if (mapWithStringValues != null)
  {
   for (String key : mapWithStringValues.keySet())
   {
    // Each value becomes a one-element array, so it is the inverse of convertFromMapWithArray for
    // single-valued keys; null input gives an empty map.
    result.put(key, new String[] { mapWithStringValues.get(key) });
   }
  }
  return result;
 }

 /*********************************************************************************
  * EXTRA INFORMATION ON RECIPIENT CONVERTOR
  *********************************************************************************/
 private static String encodeRecipientsAsString(String operName, HttpServletRequest req)
 {
  List<String> fields = getRecipientFields(operName);

  String fieldValue;
  String value = "";
  // The head of the string is Recipient_list, or Recipient_email when the list value is null or
  // only whitespace.
  String fieldName = req.getParameter("Recipient_list");
  boolean empty = false;
  if ((fieldName == null) || fieldName.trim().isEmpty())
  {
   fieldName = req.getParameter("Recipient_email");
  }

  // Builds "head?field=value;field=value;". For example, head "list1" with fields name and phone
  // set to "Ann" and "123" gives "list1?name=Ann;phone=123;".
  if ((fieldName != null) && !fieldName.isEmpty())
  {
   value = value + fieldName + "?";
   for (int i = 0; (i < fields.size()) && !empty; i++)
   {
    fieldName = fields.get(i);
    fieldValue = req.getParameter("Recipient_" + fieldName);
    if ((fieldValue != null) && !fieldValue.isEmpty())
    {
     value = value + fieldName + "=" + fieldValue + ";";
    }
    else
    {
     // Any required field that is missing or empty makes the whole result null and ends the loop.
     empty = true;
     value = null;
    }
   }
  }
  else
  {
   value = null;
  }

  return value;
 }

 private static List<String> getRecipientFields(String operName)
 {
  List<String> aux = new ArrayList<String>();
  // Two lookups: the Settings resource names the properties file for this operation, and that file
  // holds the field list.
  String propFile = RM.getString("Settings", "recipient." + operName + ".propertiesFile");
  String fields = RM.getString(propFile, "recipient." + operName + ".Information");
  if (!fields.isEmpty())
  {
   // Entries are separated by ";" and only the part before the first "," of each entry is kept,
   // trimmed. For example, "name,Name;phone,Phone" gives [name, phone].
   StringTokenizer st = new StringTokenizer(fields, ";");
   while (st.hasMoreTokens())
   {
    StringTokenizer stFields = new StringTokenizer(st.nextToken().trim(), ",");
    aux.add(stFields.nextToken().trim());
   }
  }
  return aux;
 }

 public static List<String> extractSelectedUser(HttpServletRequest req, UserCollection uc)
 {
  List<String> loginList = new ArrayList<String>();
  int i = 0;
  if (uc != null)
  {
   Iterator<User> it = uc.iterator();
   while (it.hasNext())
   {
    User usr = it.next();
    String login = usr.getLogin();
    logger.debug("Found user: " + login);

    // A user counts as selected only when its parameter "checkBox" plus login equals "ok". Result
    // order follows the collection's iteration, and a null collection gives an empty list.
    if ((req.getParameter("checkBox" + login) != null) && (req.getParameter("checkBox" + login).equals("ok")))
    {
     loginList.add(login);
     i++;
    }
   }
  }
  return loginList;
 }

 public static List<Map<String, String>> loadNameForChangeAction(HttpServletRequest req)
 {
  List<Map<String, String>> params = new ArrayList<Map<String, String>>();
  Map<String, String> values = new HashMap<String, String>();
  int i = 0;
  // Walks assetId0, assetId1 and so on until the first missing or empty one. Each row map keeps
  // the index in its keys, and the name value may be null when not sent.
  while (!Strings.isNullOrEmpty(req.getParameter("assetId" + i)))
  {
   values = new HashMap<String, String>();
   values.put("assetId" + i, req.getParameter("assetId" + i));
   values.put("name" + i, req.getParameter("name" + i));
   params.add(values);
   i++;
  }
  return params;
 }

 public static List<Map<String, String>> addListIndexToHashtable(List<Map<String, String>> params)
 {
  if (params != null)
  {
   List<Map<String, String>> result = new ArrayList<Map<String, String>>();
   int i = 0;
   for (Map<String, String> hash : params)
   {
    Map<String, String> newHash = new HashMap<String, String>();
    for (Entry<String, String> entry : hash.entrySet())
    {
     // The counter runs across all maps and rises once per entry, not once per map. For example,
     // [{a=1, b=2}, {c=3}] gives keys a_0 and b_1 (order follows HashMap iteration) and then c_2.
     newHash.put(entry.getKey() + "_" + (i++), entry.getValue());
    }
    result.add(newHash);
   }
   return result;
  }
  // A null list gives null rather than an empty list.
  return null;
 }

 /*********************************************************************************
  * GET PARAMETERS FROM THE REQUEST IN A MODULE INDEPENDENT WAY
  *********************************************************************************/

 public static Map<String, String[]> loadAllParameters(HttpServletRequest req)
 {
  Map<String, String[]> hash = new HashMap<String, String[]>();
  // Every parameter is copied with all of its values, apart from the image standard filter handled
  // below.
  Enumeration<String> paramNames = req.getParameterNames();
  logger.debug("RequestParametersConvertor: loadallparameters");
  while (paramNames.hasMoreElements())
  {
   String name = paramNames.nextElement();
   logger.debug("RequestParametersConvertor: name: " + name);
   String[] value = req.getParameterValues(name);
   // Start Workaround: the image standard filter also matches all values with an equal or higher priority
   if (name.equals("Domain_1077"))
   {
    String imageStandardValue = value[0];
    // "Any" is passed through unchanged; any other code is replaced by the expanded list of codes.
    if (!imageStandardValue.equals("Any"))
    {
     String[] imageStandardValues = getImageStandardValues(imageStandardValue);
     hash.put(name, imageStandardValues);
     // Skips the general copy so the expanded codes are not overwritten by the original single
     // value.
     continue;
    }
   }
   // END Workaround
   logger.debug("RequestParametersConvertor: value: " + Arrays.toString(value));

   if (value != null)
   {
    hash.put(name, value);
   }
  }
  return hash;
 }

 /*********************************************************************************
  * GET PARAMETERS FROM THE REQUEST IN A MODULE INDEPENDENT WAY
  *********************************************************************************/
 public static Map<String, String> loadAllParametersAsStrings(HttpServletRequest req)
 {
  Map<String, String> hash = new HashMap<String, String>();
  Enumeration<String> paramNames = req.getParameterNames();
  while (paramNames.hasMoreElements())
  {
   String name = paramNames.nextElement();
   String value = req.getParameter(name);

   // getParameter yields only the first value, and the literal text "null" is treated as absent.
   if ((value != null) && !value.equals("null"))
   {
    hash.put(name, value);
   }
  }
  return hash;
 }

 public static Map<String, String> loadUserSelfRegInformation(SelfRegistrationForm clf)
 {
  Map<String, String> hash = new HashMap<String, String>();
  // One SecureRandom supplies both the login suffix and the numeric part of the generated
  // password.
  Random random = new SecureRandom();
  Integer password = random.nextInt();
  // If the email is already taken as a login, a random number from 0 to 99 is appended to it; the
  // result is not checked again.
  if (AirportContext.context().getUserManager().existsUser(clf.getselfEmail()))
  {
   hash.put("login", clf.getselfEmail() + random.nextInt(100));
  }
  else
  {
   hash.put("login", clf.getselfEmail());
  }
  // The keys match those of loadUserInformation, so both maps feed the same user handling. New
  // accounts get locked set to "0" and sendMail set to "checked".
  hash.put("name", clf.getselfName());
  // Two lowercased name characters plus the whole decimal form of a random int, e.g. "Maria"
  // and 123456789 give "ma123456789". The name must have at least two characters or substring throws.
  hash.put("password", clf.getselfName().substring(0, 2).toLowerCase() + password.toString());
  hash.put("company", clf.getselfCompany());
  hash.put("email", clf.getselfEmail());
  hash.put("phone", clf.getselfTelephone());
  hash.put("address", clf.getselfAddress());
  hash.put("RadioUserType", clf.getuserType());
  hash.put("locked", "0");
  hash.put("sendMail", "checked");

  return hash;
 }

 private static String[] getImageStandardValues(String imageStandardValue)
 {
  // Get the priority of the values in order to add all the values with greater priority
  Integer priority = IMAGE_STANDARDS_MAP_CODE_KEY.get(imageStandardValue);
  List<String> codes = new ArrayList<String>();
  // Keeps every code whose priority is at least the selected one. For example, codes A=1, B=2, C=3
  // and selection B give B and C. Output order follows HashMap iteration, not priority.
  for (Integer key : IMAGE_STANDARDS_MAP_PRIORITY_KEY.keySet())
  {
   if (key >= priority)
   {
    String code = IMAGE_STANDARDS_MAP_PRIORITY_KEY.get(key);
    codes.add(code);
   }
  }
  String[] codesStringArray = new String[codes.size()];
  codes.toArray(codesStringArray);
  return codesStringArray;
 }

}
