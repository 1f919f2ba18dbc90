package lorvivan.lorvivanVF;

import android.util.Log;

/**
 * Turns a SOAP response dump of a NewDataSet with Table rows into a JSON array of objects whose
 * values are all strings.
 */
public class Soap2Json {
    private String xml;
    public Soap2Json(String xml)
    {
    this.xml=xml;
    }
    private String eliminarhtml(String code)
    {

        code=code.replaceAll("(?i)&ntilde;", "ñ");
        code=code.replaceAll("(?i)&Ntilde;", "Ñ");
        code=code.replaceAll("(?i)&aacute;", "á");
        code=code.replaceAll("(?i)&eacute;","é");
        code=code.replaceAll("(?i)&iacute;","í");
        code=code.replaceAll("(?i)&oacute;","ó");
        code=code.replaceAll("(?i)&uacute;","ú");
        code=code.replaceAll("(?i)&Aacute;","Á");
        code=code.replaceAll("(?i)&Eacute;","É");
        code=code.replaceAll("(?i)&Iacute;","Í");
        code=code.replaceAll("(?i)&Oacute;","Ó");
        code=code.replaceAll("(?i)&Uacute;","Ú");
        code=code.replaceAll("(?i)&euro;","€");
        return code;
    }
    public String convert()
    {
        // Returns an empty string when the NewDataSet marker is missing.
        if(xml.split("NewDataSet=anyType\\{").length<2)return "";
        else
        {
            // Each chunk after a "Table" marker is one row. Any field text containing "Table" also
            // splits here.
            String text[]=xml.split("NewDataSet=anyType\\{")[1].split("Table");

            String json="[";
            String data;

            for(String row:text)
            {

                // Empty elements become "-" first, so their braces do not cut the row short in the
                // split below.
                row=row.replace("anyType{}","-");

                Log.v("TEXT",row);
                if(row.length()>0)
                {
                   json+="{";
                    data="";

                    try {
                        // Takes the text between the first "{" and the next "}". If that fails,
                        // data stays empty and the row yields only the F entry.
                        data+=row.split("\\{")[1].split("\\}")[0];
                        Log.v("data_1",data);
                    }
                    catch(Exception e)
                    {
                        Log.v("error1",""+e.getMessage());
                    }

                    data=eliminarhtml(data);
                    Log.v("sinhtml",data);

                    String[] datos=data.split(";");

                    for(int a=0;a< datos.length;a++) {
                        String info=datos[a];
                        Log.v("____1_________",info);
                        if(info.replace(" ","").length()>0)
                        {
                            String id = info.split("=")[0];
                            json += "'" + id.replace(" ", "") + "':";
                            // For example, " Campo=ABC" becomes 'Campo':'ABC', with spaces
                            // stripped from the name only. Backslash, double quote and apostrophe in
                            // the value are escaped, so they survive the quote swap below.
                            json += "'" + info.replace(id + "=", "").replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\u0027") + "',";
                        }
                    }
                    Log.v("JSON",json);
                    // A fixed last entry lets every field keep its trailing comma.
                    json += "'F':'F'},";
                }
            }




            json+="{'FF':'FF'}]";
            // The sentinel closes the array and is then dropped when rows exist. With no rows the
            // result is [{"FF":"FF"}].
            json=json.replace(",{'FF':'FF'}","");
            json=json.replace("'","\"");
            return json;
        }
    }
}
