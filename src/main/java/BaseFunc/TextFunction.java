/*
 * Extracts attributes from <w ...>text</w> tags into a list, one entry per recognised attribute,
 * each holding the tag's text, a type code and an integer value.
 */
package BaseFunc;

public class TextFunction
{
	int value;
	String text;
	byte attributeType;
	/**
	 * Attributes it, ts, ta and ni map to types 4, 10, 2 and 1 and are added in that order. Each
	 * value starts 4 characters after the attribute name, so it="12" yields 12. Null input gives
	 * an empty list.
	 */
	public static SkyVector parseTags(String src)
	{
		SkyVector vec=new SkyVector();
		if(src==null)
			return vec;
		int sr,lr,st;
		for(int s=0; s<src.length();)
		{
			sr=src.indexOf("<w",s);
			if(sr==-1)
				break;
			lr=src.indexOf(">",sr);
			String text=src.substring(lr+1,src.indexOf("</w>",lr));
			TextFunction tf=new TextFunction();
			tf.text=text;
			st=src.indexOf("it",sr);
			if(st!=-1 && st<lr)
			{
				tf.attributeType=4;
				st+=4;
				tf.value=Integer.parseInt(src.substring(st,src.indexOf("\"",st)));
				vec.add(tf);
			}
			st=src.indexOf("ts",sr);
			if(st!=-1 && st<lr)
			{
				tf=new TextFunction();
				tf.text=text;
				tf.attributeType=10;
				st+=4;
				tf.value=Integer.parseInt(src.substring(st,src.indexOf("\"",st)));
				vec.add(tf);
			}
			st=src.indexOf("ta",sr);
			if(st!=-1 && st<lr)
			{
				tf=new TextFunction();
				tf.text=text;
				tf.attributeType=2;
				st+=4;
				tf.value=Integer.parseInt(src.substring(st,src.indexOf("\"",st)));
				vec.add(tf);
			}
			st=src.indexOf("ni",sr);
			if(st!=-1 && st<lr)
			{
				tf=new TextFunction();
				tf.text=text;
				tf.attributeType=1;
				st+=4;
				tf.value=Integer.parseInt(src.substring(st,src.indexOf("\"",st)));
				vec.add(tf);
			}
			// Resumes scanning just past the closing tag.
			s=src.indexOf("</w>",lr)+3;
		}
		return vec;
	}
}
