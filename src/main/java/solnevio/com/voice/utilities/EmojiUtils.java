/*
 * Turns emoji code points in chat text into images, either as HTML-style <img src="e..."/> tags or
 * as Android image spans drawn from bundled drawables. The constructor fills a static table,
 * shared by all instances, that pairs one compiled single-code-point pattern with one drawable id.
 * getEmojiText checks the whole string with one regex, then hands a new Spannable to
 * getEmojiUsingSpannable, which walks that table and covers each match with an ImageSpan.
 * convertTag and getEmojiUsingCharLoop build the tag form without the table: one by chained regex
 * replacement, the other by walking code points over fixed numeric ranges. removeEmojiFromString
 * strips emoji instead. The span path needs an instance built with a Context, while the tag and
 * strip paths use only their string argument.
 */
package solnevio.com.voice.utilities;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import solnevio.com.voice.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {
 public static final String ExceptionTag="EmojiUtils , Exception==> ";
 public static final String MethodTag="EmojiUtils , Method==> ";
 /**
  * Source of Resources for loading drawables in getEmojiUsingSpannable; set once by the
  * constructor.
  */
 Context context;
 /**
  * Stores the Context and fills the shared emoticons table only while it is empty, so the first
  * instance compiles every pattern and later instances reuse the same entries. The guard matters
  * because Pattern keeps Object identity equality. A second addPattern call would therefore add a
  * second entry for every code point instead of overwriting, and each emoji would then receive two
  * spans.
  */
 public EmojiUtils(Context contxt)
 {
     context = contxt;
     if (emoticons.isEmpty()) {
         addPattern(emoticons);
     }
 }
 /**
  * Static table from a compiled pattern matching exactly one code point to the drawable resource
  * shown for it. HashMap iteration order is unspecified, which does not affect the result because
  * no two patterns here match the same code point.
  */
 private static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();

 /**
  * Fills the given map. Each \\x{...} escape is the regex form of one hexadecimal code point, and
  * the drawable name repeats the same hex digits after e_. Adding an emoji means adding a drawable
  * with the matching name and one put call here.
  */
 private static void addPattern(Map<Pattern, Integer> map) {
 map.put(Pattern.compile("\\x{1f330}"), R.drawable.e_1f330);map.put(Pattern.compile("\\x{1f331}"), R.drawable.e_1f331);map.put(Pattern.compile("\\x{1f332}"), R.drawable.e_1f332);map.put(Pattern.compile("\\x{1f333}"), R.drawable.e_1f333);map.put(Pattern.compile("\\x{1f334}"), R.drawable.e_1f334);map.put(Pattern.compile("\\x{1f335}"), R.drawable.e_1f335);map.put(Pattern.compile("\\x{1f337}"), R.drawable.e_1f337);map.put(Pattern.compile("\\x{1f338}"), R.drawable.e_1f338);map.put(Pattern.compile("\\x{1f339}"), R.drawable.e_1f339);map.put(Pattern.compile("\\x{1f33a}"), R.drawable.e_1f33a);
 map.put(Pattern.compile("\\x{1f33b}"), R.drawable.e_1f33b);map.put(Pattern.compile("\\x{1f33c}"), R.drawable.e_1f33c);map.put(Pattern.compile("\\x{1f33d}"), R.drawable.e_1f33d);map.put(Pattern.compile("\\x{1f33e}"), R.drawable.e_1f33e);map.put(Pattern.compile("\\x{1f33f}"), R.drawable.e_1f33f);map.put(Pattern.compile("\\x{1f340}"), R.drawable.e_1f340);map.put(Pattern.compile("\\x{1f341}"), R.drawable.e_1f341);map.put(Pattern.compile("\\x{1f342}"), R.drawable.e_1f342);map.put(Pattern.compile("\\x{1f343}"), R.drawable.e_1f343);
 map.put(Pattern.compile("\\x{1f344}"), R.drawable.e_1f344);map.put(Pattern.compile("\\x{1f345}"), R.drawable.e_1f345);map.put(Pattern.compile("\\x{1f346}"), R.drawable.e_1f346);map.put(Pattern.compile("\\x{1f347}"), R.drawable.e_1f347);map.put(Pattern.compile("\\x{1f349}"), R.drawable.e_1f349);map.put(Pattern.compile("\\x{1f34a}"), R.drawable.e_1f34a);map.put(Pattern.compile("\\x{1f34b}"), R.drawable.e_1f34b);map.put(Pattern.compile("\\x{1f34c}"), R.drawable.e_1f34c);
 map.put(Pattern.compile("\\x{1f34d}"), R.drawable.e_1f34d);map.put(Pattern.compile("\\x{1f34e}"), R.drawable.e_1f34e);map.put(Pattern.compile("\\x{1f34f}"), R.drawable.e_1f34f);map.put(Pattern.compile("\\x{1f373}"), R.drawable.e_1f373);map.put(Pattern.compile("\\x{1f382}"), R.drawable.e_1f382);map.put(Pattern.compile("\\x{1f384}"), R.drawable.e_1f384);map.put(Pattern.compile("\\x{1f385}"), R.drawable.e_1f385);map.put(Pattern.compile("\\x{1f389}"), R.drawable.e_1f389);
 map.put(Pattern.compile("\\x{1f3c0}"), R.drawable.e_1f3c0);map.put(Pattern.compile("\\x{1f440}"), R.drawable.e_1f440);map.put(Pattern.compile("\\x{1f442}"), R.drawable.e_1f442);map.put(Pattern.compile("\\x{1f443}"), R.drawable.e_1f443);map.put(Pattern.compile("\\x{1f444}"), R.drawable.e_1f444);map.put(Pattern.compile("\\x{1f445}"), R.drawable.e_1f445);map.put(Pattern.compile("\\x{1f446}"), R.drawable.e_1f446);
 map.put(Pattern.compile("\\x{1f447}"), R.drawable.e_1f447);map.put(Pattern.compile("\\x{1f448}"), R.drawable.e_1f448);map.put(Pattern.compile("\\x{1f449}"), R.drawable.e_1f449);map.put(Pattern.compile("\\x{1f44a}"), R.drawable.e_1f44a);map.put(Pattern.compile("\\x{1f44b}"), R.drawable.e_1f44b);map.put(Pattern.compile("\\x{1f44c}"), R.drawable.e_1f44c);map.put(Pattern.compile("\\x{1f44d}"), R.drawable.e_1f44d);map.put(Pattern.compile("\\x{1f44e}"), R.drawable.e_1f44e);map.put(Pattern.compile("\\x{1f44f}"), R.drawable.e_1f44f);
 map.put(Pattern.compile("\\x{1f479}"), R.drawable.e_1f479);map.put(Pattern.compile("\\x{1f47b}"), R.drawable.e_1f47b);map.put(Pattern.compile("\\x{1f47d}"), R.drawable.e_1f47d);map.put(Pattern.compile("\\x{1f47f}"), R.drawable.e_1f47f);map.put(Pattern.compile("\\x{1f483}"), R.drawable.e_1f483);map.put(Pattern.compile("\\x{1f48b}"), R.drawable.e_1f48b);map.put(Pattern.compile("\\x{1f48c}"), R.drawable.e_1f48c);map.put(Pattern.compile("\\x{1f48d}"), R.drawable.e_1f48d);
 map.put(Pattern.compile("\\x{1f48e}"), R.drawable.e_1f48e);map.put(Pattern.compile("\\x{1f48f}"), R.drawable.e_1f48f);map.put(Pattern.compile("\\x{1f490}"), R.drawable.e_1f490);map.put(Pattern.compile("\\x{1f491}"), R.drawable.e_1f491);map.put(Pattern.compile("\\x{1f493}"), R.drawable.e_1f493);map.put(Pattern.compile("\\x{1f494}"), R.drawable.e_1f494);map.put(Pattern.compile("\\x{1f495}"), R.drawable.e_1f495);
 map.put(Pattern.compile("\\x{1f496}"), R.drawable.e_1f496);map.put(Pattern.compile("\\x{1f497}"), R.drawable.e_1f497);map.put(Pattern.compile("\\x{1f498}"), R.drawable.e_1f498);map.put(Pattern.compile("\\x{1f499}"), R.drawable.e_1f499);map.put(Pattern.compile("\\x{1f49a}"), R.drawable.e_1f49a);map.put(Pattern.compile("\\x{1f49b}"), R.drawable.e_1f49b);map.put(Pattern.compile("\\x{1f49c}"), R.drawable.e_1f49c);map.put(Pattern.compile("\\x{1f49d}"), R.drawable.e_1f49d);
 map.put(Pattern.compile("\\x{1f49e}"), R.drawable.e_1f49e);map.put(Pattern.compile("\\x{1f4aa}"), R.drawable.e_1f4aa);map.put(Pattern.compile("\\x{1f601}"), R.drawable.e_1f601);map.put(Pattern.compile("\\x{1f602}"), R.drawable.e_1f602);map.put(Pattern.compile("\\x{1f603}"), R.drawable.e_1f603);map.put(Pattern.compile("\\x{1f604}"), R.drawable.e_1f604);map.put(Pattern.compile("\\x{1f605}"), R.drawable.e_1f605);map.put(Pattern.compile("\\x{1f606}"), R.drawable.e_1f606);
 map.put(Pattern.compile("\\x{1f607}"), R.drawable.e_1f607);map.put(Pattern.compile("\\x{1f608}"), R.drawable.e_1f608);map.put(Pattern.compile("\\x{1f609}"), R.drawable.e_1f609);map.put(Pattern.compile("\\x{1f60a}"), R.drawable.e_1f60a);map.put(Pattern.compile("\\x{1f60b}"), R.drawable.e_1f60b);map.put(Pattern.compile("\\x{1f60c}"), R.drawable.e_1f60c);map.put(Pattern.compile("\\x{1f60d}"), R.drawable.e_1f60d);
 map.put(Pattern.compile("\\x{1f60e}"), R.drawable.e_1f60e);map.put(Pattern.compile("\\x{1f60f}"), R.drawable.e_1f60f);map.put(Pattern.compile("\\x{1f610}"), R.drawable.e_1f610);map.put(Pattern.compile("\\x{1f611}"), R.drawable.e_1f611);map.put(Pattern.compile("\\x{1f612}"), R.drawable.e_1f612);map.put(Pattern.compile("\\x{1f613}"), R.drawable.e_1f613);map.put(Pattern.compile("\\x{1f614}"), R.drawable.e_1f614);map.put(Pattern.compile("\\x{1f615}"), R.drawable.e_1f615);
 map.put(Pattern.compile("\\x{1f616}"), R.drawable.e_1f616);map.put(Pattern.compile("\\x{1f617}"), R.drawable.e_1f617);map.put(Pattern.compile("\\x{1f618}"), R.drawable.e_1f618);map.put(Pattern.compile("\\x{1f619}"), R.drawable.e_1f619);map.put(Pattern.compile("\\x{1f61a}"), R.drawable.e_1f61a);map.put(Pattern.compile("\\x{1f61b}"), R.drawable.e_1f61b);map.put(Pattern.compile("\\x{1f61c}"), R.drawable.e_1f61c);map.put(Pattern.compile("\\x{1f61d}"), R.drawable.e_1f61d);
 map.put(Pattern.compile("\\x{1f61e}"), R.drawable.e_1f61e);map.put(Pattern.compile("\\x{1f61f}"), R.drawable.e_1f61f);map.put(Pattern.compile("\\x{1f620}"), R.drawable.e_1f620);map.put(Pattern.compile("\\x{1f621}"), R.drawable.e_1f621);map.put(Pattern.compile("\\x{1f622}"), R.drawable.e_1f622);map.put(Pattern.compile("\\x{1f623}"), R.drawable.e_1f623);map.put(Pattern.compile("\\x{1f624}"), R.drawable.e_1f624);map.put(Pattern.compile("\\x{1f625}"), R.drawable.e_1f625);
 map.put(Pattern.compile("\\x{1f626}"), R.drawable.e_1f626);map.put(Pattern.compile("\\x{1f627}"), R.drawable.e_1f627);map.put(Pattern.compile("\\x{1f628}"), R.drawable.e_1f628);map.put(Pattern.compile("\\x{1f629}"), R.drawable.e_1f629);map.put(Pattern.compile("\\x{1f62a}"), R.drawable.e_1f62a);map.put(Pattern.compile("\\x{1f62b}"), R.drawable.e_1f62b);map.put(Pattern.compile("\\x{1f62c}"), R.drawable.e_1f62c);map.put(Pattern.compile("\\x{1f62d}"), R.drawable.e_1f62d);
 map.put(Pattern.compile("\\x{1f62e}"), R.drawable.e_1f62e);map.put(Pattern.compile("\\x{1f62f}"), R.drawable.e_1f62f);map.put(Pattern.compile("\\x{1f630}"), R.drawable.e_1f630);map.put(Pattern.compile("\\x{1f631}"), R.drawable.e_1f631);map.put(Pattern.compile("\\x{1f632}"), R.drawable.e_1f632);map.put(Pattern.compile("\\x{1f633}"), R.drawable.e_1f633);map.put(Pattern.compile("\\x{1f634}"), R.drawable.e_1f634);map.put(Pattern.compile("\\x{1f635}"), R.drawable.e_1f635);
 map.put(Pattern.compile("\\x{1f636}"), R.drawable.e_1f636);map.put(Pattern.compile("\\x{1f637}"), R.drawable.e_1f637);map.put(Pattern.compile("\\x{1f690}"), R.drawable.e_1f690);map.put(Pattern.compile("\\x{1f691}"), R.drawable.e_1f691);map.put(Pattern.compile("\\x{1f692}"), R.drawable.e_1f692);map.put(Pattern.compile("\\x{1f693}"), R.drawable.e_1f693);map.put(Pattern.compile("\\x{1f694}"), R.drawable.e_1f694);map.put(Pattern.compile("\\x{1f695}"), R.drawable.e_1f695);map.put(Pattern.compile("\\x{1f696}"), R.drawable.e_1f696);map.put(Pattern.compile("\\x{1f697}"), R.drawable.e_1f697);map.put(Pattern.compile("\\x{1f698}"), R.drawable.e_1f698);
 map.put(Pattern.compile("\\x{1f699}"), R.drawable.e_1f699);map.put(Pattern.compile("\\x{1f69a}"), R.drawable.e_1f69a);map.put(Pattern.compile("\\x{1f69b}"), R.drawable.e_1f69b);map.put(Pattern.compile("\\x{1f69c}"), R.drawable.e_1f69c);map.put(Pattern.compile("\\x{1f69d}"), R.drawable.e_1f69d);map.put(Pattern.compile("\\x{1f6a2}"), R.drawable.e_1f6a2);map.put(Pattern.compile("\\x{1f6a3}"), R.drawable.e_1f6a3);map.put(Pattern.compile("\\x{1f6b4}"), R.drawable.e_1f6b4);
 // Besides the supplementary-plane entries, this line adds the BMP code points that getEmojiText
 // also tests for, so those reach the span path too.
 map.put(Pattern.compile("\\x{1f6bd}"), R.drawable.e_1f6bd);map.put(Pattern.compile("\\x{1f6bf}"), R.drawable.e_1f6bf);map.put(Pattern.compile("\\x{261d}"), R.drawable.e_261d);map.put(Pattern.compile("\\x{263a}"), R.drawable.e_263a);map.put(Pattern.compile("\\x{26bd}"), R.drawable.e_26bd);map.put(Pattern.compile("\\x{270c}"), R.drawable.e_270c);map.put(Pattern.compile("\\x{2764}"), R.drawable.e_2764);
 }

 /**
  * Shared factory that getEmojiText uses to wrap the plain string in a mutable Spannable that
  * spans can be attached to.
  */
 private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

/**
 * Replaces each listed code point with an <img src="e<hex>"/> tag whose lowercase hex digits match
 * the regex escape, so U+1F600 becomes <img src="e1f600"/>. Each replaceAll rescans the whole
 * string, so the work grows with the number of listed emoji times the text length. The replacement
 * strings contain no $ or backslash, so they are inserted literally. A null message throws
 * NullPointerException on the first call.
 */
public static String convertTag(String chatMessage) {
	 // Order of the calls does not matter: every pattern matches one code point, and no inserted
	 // tag contains a code point from the list, so a later pass never rewrites an earlier tag.
	 return chatMessage.replaceAll("\\x{1f330}","<img src=\"e1f330\"/>").replaceAll("\\x{1f331}","<img src=\"e1f331\"/>").replaceAll("\\x{1f332}","<img src=\"e1f332\"/>").replaceAll("\\x{1f333}","<img src=\"e1f333\"/>").replaceAll("\\x{1f334}","<img src=\"e1f334\"/>").replaceAll("\\x{1f335}","<img src=\"e1f335\"/>").replaceAll("\\x{1f337}","<img src=\"e1f337\"/>").replaceAll("\\x{1f338}","<img src=\"e1f338\"/>").replaceAll("\\x{1f339}","<img src=\"e1f339\"/>").replaceAll("\\x{1f33a}","<img src=\"e1f33a\"/>").replaceAll("\\x{1f33b}","<img src=\"e1f33b\"/>").replaceAll("\\x{1f33c}","<img src=\"e1f33c\"/>").replaceAll("\\x{1f33d}","<img src=\"e1f33d\"/>").replaceAll("\\x{1f33e}","<img src=\"e1f33e\"/>").replaceAll("\\x{1f33f}","<img src=\"e1f33f\"/>").replaceAll("\\x{1f340}","<img src=\"e1f340\"/>").replaceAll("\\x{1f341}","<img src=\"e1f341\"/>").replaceAll("\\x{1f342}","<img src=\"e1f342\"/>").replaceAll("\\x{1f343}","<img src=\"e1f343\"/>").replaceAll("\\x{1f344}","<img src=\"e1f344\"/>").replaceAll("\\x{1f345}","<img src=\"e1f345\"/>").replaceAll("\\x{1f346}","<img src=\"e1f346\"/>").replaceAll("\\x{1f347}","<img src=\"e1f347\"/>").replaceAll("\\x{1f348}","<img src=\"e1f348\"/>").replaceAll("\\x{1f349}","<img src=\"e1f349\"/>").replaceAll("\\x{1f34a}","<img src=\"e1f34a\"/>").replaceAll("\\x{1f34b}","<img src=\"e1f34b\"/>").replaceAll("\\x{1f34c}","<img src=\"e1f34c\"/>").replaceAll("\\x{1f34d}","<img src=\"e1f34d\"/>").replaceAll("\\x{1f34e}","<img src=\"e1f34e\"/>").replaceAll("\\x{1f34f}","<img src=\"e1f34f\"/>").replaceAll("\\x{1f3be}","<img src=\"e1f3be\"/>").replaceAll("\\x{1f3bf}","<img src=\"e1f3bf\"/>").replaceAll("\\x{1f3c0}","<img src=\"e1f3c0\"/>").replaceAll("\\x{1f440}","<img src=\"e1f440\"/>").replaceAll("\\x{1f442}","<img src=\"e1f442\"/>").replaceAll("\\x{1f443}","<img src=\"e1f443\"/>").replaceAll("\\x{1f444}","<img src=\"e1f444\"/>").replaceAll("\\x{1f445}","<img src=\"e1f445\"/>").replaceAll("\\x{1f446}","<img src=\"e1f446\"/>").replaceAll("\\x{1f447}","<img src=\"e1f447\"/>").replaceAll("\\x{1f448}","<img src=\"e1f448\"/>").replaceAll("\\x{1f449}","<img src=\"e1f449\"/>").replaceAll("\\x{1f44a}","<img src=\"e1f44a\"/>").replaceAll("\\x{1f44b}","<img src=\"e1f44b\"/>").replaceAll("\\x{1f44c}","<img src=\"e1f44c\"/>").replaceAll("\\x{1f44d}","<img src=\"e1f44d\"/>").replaceAll("\\x{1f44e}","<img src=\"e1f44e\"/>").replaceAll("\\x{1f44f}","<img src=\"e1f44f\"/>").replaceAll("\\x{1f470}","<img src=\"e1f470\"/>").replaceAll("\\x{1f471}","<img src=\"e1f471\"/>").replaceAll("\\x{1f472}","<img src=\"e1f472\"/>").replaceAll("\\x{1f473}","<img src=\"e1f473\"/>").replaceAll("\\x{1f474}","<img src=\"e1f474\"/>").replaceAll("\\x{1f475}","<img src=\"e1f475\"/>").replaceAll("\\x{1f476}","<img src=\"e1f476\"/>").replaceAll("\\x{1f477}","<img src=\"e1f477\"/>").replaceAll("\\x{1f478}","<img src=\"e1f478\"/>").replaceAll("\\x{1f479}","<img src=\"e1f479\"/>").replaceAll("\\x{1f47a}","<img src=\"e1f47a\"/>").replaceAll("\\x{1f47b}","<img src=\"e1f47b\"/>").replaceAll("\\x{1f47c}","<img src=\"e1f47c\"/>").replaceAll("\\x{1f47d}","<img src=\"e1f47d\"/>").replaceAll("\\x{1f47f}","<img src=\"e1f47f\"/>").replaceAll("\\x{1f48b}","<img src=\"e1f48b\"/>").replaceAll("\\x{1f48c}","<img src=\"e1f48c\"/>").replaceAll("\\x{1f48d}","<img src=\"e1f48d\"/>").replaceAll("\\x{1f48e}","<img src=\"e1f48e\"/>").replaceAll("\\x{1f48f}","<img src=\"e1f48f\"/>").replaceAll("\\x{1f490}","<img src=\"e1f490\"/>").replaceAll("\\x{1f491}","<img src=\"e1f491\"/>").replaceAll("\\x{1f492}","<img src=\"e1f492\"/>").replaceAll("\\x{1f493}","<img src=\"e1f493\"/>").replaceAll("\\x{1f494}","<img src=\"e1f494\"/>").replaceAll("\\x{1f495}","<img src=\"e1f495\"/>").replaceAll("\\x{1f496}","<img src=\"e1f496\"/>").replaceAll("\\x{1f497}","<img src=\"e1f497\"/>").replaceAll("\\x{1f498}","<img src=\"e1f498\"/>").replaceAll("\\x{1f499}","<img src=\"e1f499\"/>").replaceAll("\\x{1f49a}","<img src=\"e1f49a\"/>").replaceAll("\\x{1f49b}","<img src=\"e1f49b\"/>").replaceAll("\\x{1f49c}","<img src=\"e1f49c\"/>").replaceAll("\\x{1f49d}","<img src=\"e1f49d\"/>").replaceAll("\\x{1f49e}","<img src=\"e1f49e\"/>").replaceAll("\\x{1f600}","<img src=\"e1f600\"/>").replaceAll("\\x{1f601}","<img src=\"e1f601\"/>").replaceAll("\\x{1f602}","<img src=\"e1f602\"/>").replaceAll("\\x{1f603}","<img src=\"e1f603\"/>").replaceAll("\\x{1f604}","<img src=\"e1f604\"/>").replaceAll("\\x{1f605}","<img src=\"e1f605\"/>").replaceAll("\\x{1f606}","<img src=\"e1f606\"/>").replaceAll("\\x{1f607}","<img src=\"e1f607\"/>").replaceAll("\\x{1f608}","<img src=\"e1f608\"/>").replaceAll("\\x{1f609}","<img src=\"e1f609\"/>").replaceAll("\\x{1f60a}","<img src=\"e1f60a\"/>").replaceAll("\\x{1f60b}","<img src=\"e1f60b\"/>").replaceAll("\\x{1f60c}","<img src=\"e1f60c\"/>").replaceAll("\\x{1f60d}","<img src=\"e1f60d\"/>").replaceAll("\\x{1f60e}","<img src=\"e1f60e\"/>").replaceAll("\\x{1f60f}","<img src=\"e1f60f\"/>").replaceAll("\\x{1f610}","<img src=\"e1f610\"/>").replaceAll("\\x{1f611}","<img src=\"e1f611\"/>").replaceAll("\\x{1f612}","<img src=\"e1f612\"/>").replaceAll("\\x{1f613}","<img src=\"e1f613\"/>").replaceAll("\\x{1f614}","<img src=\"e1f614\"/>").replaceAll("\\x{1f615}","<img src=\"e1f615\"/>").replaceAll("\\x{1f616}","<img src=\"e1f616\"/>").replaceAll("\\x{1f617}","<img src=\"e1f617\"/>").replaceAll("\\x{1f618}","<img src=\"e1f618\"/>").replaceAll("\\x{1f619}","<img src=\"e1f619\"/>").replaceAll("\\x{1f61a}","<img src=\"e1f61a\"/>").replaceAll("\\x{1f61b}","<img src=\"e1f61b\"/>").replaceAll("\\x{1f61c}","<img src=\"e1f61c\"/>").replaceAll("\\x{1f61d}","<img src=\"e1f61d\"/>").replaceAll("\\x{1f61e}","<img src=\"e1f61e\"/>").replaceAll("\\x{1f61f}","<img src=\"e1f61f\"/>").replaceAll("\\x{1f620}","<img src=\"e1f620\"/>").replaceAll("\\x{1f621}","<img src=\"e1f621\"/>").replaceAll("\\x{1f622}","<img src=\"e1f622\"/>").replaceAll("\\x{1f623}","<img src=\"e1f623\"/>").replaceAll("\\x{1f624}","<img src=\"e1f624\"/>").replaceAll("\\x{1f625}","<img src=\"e1f625\"/>").replaceAll("\\x{1f626}","<img src=\"e1f626\"/>").replaceAll("\\x{1f627}","<img src=\"e1f627\"/>").replaceAll("\\x{1f628}","<img src=\"e1f628\"/>").replaceAll("\\x{1f629}","<img src=\"e1f629\"/>").replaceAll("\\x{1f62a}","<img src=\"e1f62a\"/>").replaceAll("\\x{1f62b}","<img src=\"e1f62b\"/>").replaceAll("\\x{1f62c}","<img src=\"e1f62c\"/>").replaceAll("\\x{1f62d}","<img src=\"e1f62d\"/>").replaceAll("\\x{1f62e}","<img src=\"e1f62e\"/>").replaceAll("\\x{1f62f}","<img src=\"e1f62f\"/>").replaceAll("\\x{1f630}","<img src=\"e1f630\"/>").replaceAll("\\x{1f631}","<img src=\"e1f631\"/>").replaceAll("\\x{1f632}","<img src=\"e1f632\"/>").replaceAll("\\x{1f633}","<img src=\"e1f633\"/>").replaceAll("\\x{1f634}","<img src=\"e1f634\"/>").replaceAll("\\x{1f635}","<img src=\"e1f635\"/>").replaceAll("\\x{1f636}","<img src=\"e1f636\"/>").replaceAll("\\x{1f637}","<img src=\"e1f637\"/>").replaceAll("\\x{1f638}","<img src=\"e1f638\"/>").replaceAll("\\x{1f639}","<img src=\"e1f639\"/>").replaceAll("\\x{1f63a}","<img src=\"e1f63a\"/>").replaceAll("\\x{1f63b}","<img src=\"e1f63b\"/>").replaceAll("\\x{1f63c}","<img src=\"e1f63c\"/>").replaceAll("\\x{1f63d}","<img src=\"e1f63d\"/>").replaceAll("\\x{1f63e}","<img src=\"e1f63e\"/>").replaceAll("\\x{1f63f}","<img src=\"e1f63f\"/>").replaceAll("\\x{1f690}","<img src=\"e1f690\"/>").replaceAll("\\x{1f691}","<img src=\"e1f691\"/>").replaceAll("\\x{1f692}","<img src=\"e1f692\"/>").replaceAll("\\x{1f693}","<img src=\"e1f693\"/>").replaceAll("\\x{1f694}","<img src=\"e1f694\"/>").replaceAll("\\x{1f695}","<img src=\"e1f695\"/>").replaceAll("\\x{1f696}","<img src=\"e1f696\"/>").replaceAll("\\x{1f697}","<img src=\"e1f697\"/>").replaceAll("\\x{1f698}","<img src=\"e1f698\"/>").replaceAll("\\x{1f699}","<img src=\"e1f699\"/>").replaceAll("\\x{1f69a}","<img src=\"e1f69a\"/>").replaceAll("\\x{1f69b}","<img src=\"e1f69b\"/>").replaceAll("\\x{1f69c}","<img src=\"e1f69c\"/>").replaceAll("\\x{1f69d}","<img src=\"e1f69d\"/>").replaceAll("\\x{261d}","<img src=\"e261d\"/>").replaceAll("\\x{263a}","<img src=\"e263a\"/>").replaceAll("\\x{26bd}","<img src=\"e26bd\"/>").replaceAll("\\x{270c}","<img src=\"e270c\"/>");


 }

 /**
  * Returns a Spannable with image spans when the text holds any code point from U+1F000 to U+1FFFF
  * or one of five BMP symbols. Otherwise it returns the original string unchanged, including null.
  * newImageSize is passed through and subtracted from each drawable's width and height.
  */
 public CharSequence getEmojiText(String sourceString,int newImageSize) {
                // matches() must cover the whole string, so each alternative is wrapped in
                // (.|\\r|\\n)*. The extra \\r and \\n are needed because . does not match line
                // terminators by default, and without them any multi-line message would fall to
                // the plain branch. The range test is wider than the table, so text whose only
                // emoji has no table entry still takes the span path and comes back as a Spannable
                // with no spans.
                if(sourceString != null && sourceString.matches("(.|\\r|\\n)*[\\x{1F000}-\\x{1FFFF}](.|\\r|\\n)*|(.|\\r|\\n)*\\x{261d}(.|\\r|\\n)*|(.|\\r|\\n)*\\x{263a}(.|\\r|\\n)*|(.|\\r|\\n)*\\x{26bd}(.|\\r|\\n)*|(.|\\r|\\n)*\\x{270c}(.|\\r|\\n)*|(.|\\r|\\n)*\\x{2764}(.|\\r|\\n)*"))
                {
                // A fresh Spannable is made from the string, so the spans are attached to a new
                // object and not to the caller's String.
                return getEmojiUsingSpannable(spannableFactory.newSpannable(sourceString),newImageSize);
                }
                else
                {
                return sourceString;
                }
}

// Removes each supported emoji and keeps the rest of the text.
public String removeEmojiFromString(String sourceString)
{
	// The result is trimmed of leading and trailing whitespace. A null argument throws
	// NullPointerException.
	return sourceString.replaceAll("[\\x{1F000}-\\x{1FFFF}]|\\x{261d}|\\x{263a}|\\x{26bd}|\\x{270c}|\\x{2764}", "").trim();
}

/**
 * Builds the same tag form as convertTag by walking the text one code point at a time, so a
 * supplementary emoji stored as a surrogate pair yields one tag rather than two broken chars. The
 * result is built with string concatenation, which copies the whole string on each step. A null
 * argument throws NullPointerException from toCharArray.
 */
public String getEmojiUsingCharLoop(String sourceString)
{	String newString="";
	char[] charArray =  sourceString.toCharArray();
	int index = 0;
	int length = charArray.length ;
	while(index < length)
	{
	// codePointAt joins a high surrogate with the following low surrogate. On a lone surrogate it
	// returns the surrogate value itself, which falls outside every range below, so the char is
	// copied as is.
	int intChar = Character.codePointAt(charArray,index);
	// The decimal bounds are code points: 127792–127796 is U+1F330–U+1F334, 127808–127823 is
	// U+1F340–U+1F34F, 128064–128079 is U+1F440–U+1F44F, 128128–128143 is U+1F480–U+1F48F,
	// 128512–128575 is U+1F600–U+1F63F, 128656–128671 is U+1F690–U+1F69F, and the four single
	// values are U+261D, U+263A, U+26BD and U+270C.
	if(intChar >= 127792 && intChar <= 127796 
	|| intChar >= 127808 && intChar <= 127823 
	|| intChar >= 128064 && intChar <= 128079 
	|| intChar >= 128128 && intChar <= 128143 
	|| intChar >= 128512 && intChar <= 128575 
	|| intChar >= 128656 && intChar <= 128671 
	|| intChar == 9757 || intChar == 9786 
	|| intChar == 9917 || intChar == 9996) 
	{
		
		// Integer.toHexString gives lowercase hex with no leading zeros, so the tag text lines up
		// with convertTag's output for the same code point.
		newString +="<img src=\"e"+Integer.toHexString(Character.codePointAt(charArray,index))+"\"/>";
		// skip the low surrogate of a supplementary code point
		if (Character.isSupplementaryCodePoint(intChar)) {
			index++;
		}
	}
	else
	{
		// Non-matching chars are copied one char at a time, so a surrogate pair outside the ranges
		// is copied as its two halves in order and stays intact.
		newString+=charArray[index];
	}
	// Trace for "a" followed by U+1F600, held in chars 0, 1 and 2: index 0 copies 'a' and moves to
	// 1. Index 1 reads 128512 and appends <img src="e1f600"/>, then steps over the low surrogate
	// to 2. This increment moves it to 3 and the loop ends.
	index++;
	}
	return newString;
}

/**
 * Marks every occurrence of every table entry in the given Spannable with an ImageSpan and returns
 * the same object, changed in place. It relies on the constructor having stored a Context and
 * filled the table; with an empty table the spannable comes back untouched.
 */
public CharSequence getEmojiUsingSpannable(Spannable spannable,int newImageSize)
{
     for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
             // The matcher reads the spannable's characters directly. Setting spans does not
             // change the text, so the positions find() reports stay valid while spans are added.
             Matcher matcher_emotion = entry.getKey().matcher(spannable);
             while (matcher_emotion.find()) {

             // A drawable is fetched for every match, and the cast throws ClassCastException if a
             // table resource is not a bitmap drawable. The bounds below shrink the intrinsic size
             // by newImageSize in each direction: a 72×72 bitmap with newImageSize 8 is drawn at
             // 64×64, 0 keeps the intrinsic size, and a negative value enlarges it.
             BitmapDrawable bd =(BitmapDrawable) context.getResources().getDrawable(entry.getValue());

                     // set bounds acording to the image size
                     bd.setBounds(0, 0, bd.getIntrinsicWidth()-newImageSize,
                                     bd.getIntrinsicHeight()-newImageSize);

                     // The span covers exactly the matched code point, one or two chars.
                     // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from being
                     // taken into the image span.
                     spannable.setSpan(new ImageSpan(bd,
                             DynamicDrawableSpan.ALIGN_BOTTOM),
                             matcher_emotion.start(), matcher_emotion.end(),
                             Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             }
     }
     // Returns the argument itself, so the caller of getEmojiText receives the spannable built
     // there.
     return spannable;
 }
 
}
